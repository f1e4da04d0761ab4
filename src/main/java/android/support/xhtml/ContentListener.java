package android.support.xhtml;

import java.io.InputStream;

/**
 * Per-file access interface. Every method receives the base directory and file name separately.
 */
public interface ContentListener {
	/**
	 * 전체 길이를 반환한다.
	 * 
	 * @param baseDirectory
	 * @param fileName
	 */
	public long getLength(String baseDirectory, String fileName);

	/**
	 * 마지막 수정일을 반환한다.
	 * 
	 * @param baseDirectory
	 * @param fileName
	 */
	public long getLastModified(String baseDirectory, String fileName);

	/**
	 * 파일이 있는지 확인한다.
	 * 
	 * @param baseDirectory
	 * @param fileName
	 */
	public boolean isExists(String baseDirectory, String fileName);

	/**
	 * 데이터를 가져오기 위하여 input stream을 반환하여야 한다.
	 * 
	 * @param baseDirectory
	 * @param fileName
	 */
	public InputStream getInputStream(String baseDirectory, String fileName);
}
