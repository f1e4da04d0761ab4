package android.support.xhtml;

/**
 * Alternative to ContentListener in which stream, length, date and path come back together in one
 * ContentData.
 */
public interface ContentProvider {
	/**
	 * 읽고자 하는 콘텐츠의 데이터를 반환한다.
	 * 
	 * @param baseDirectory
	 * @param fileName
	 */
	public ContentData getContentData(String baseDirectory, String fileName);

	/**
	 * 파일이 있는지 확인한다.
	 * 
	 * @param baseDirectory
	 * @param fileName
	 */
	public boolean isExists(String baseDirectory, String fileName);
}
