package com.aliyun.vodplayer.media;

/**
 * Stand-in for the Aliyun VOD player SDK, which no registry serves: a video given by its URL or
 * path.
 */
public class AliyunLocalSource {

	private final String source;

	AliyunLocalSource(String source) {
		this.source = source;
	}


	public static class AliyunLocalSourceBuilder {
		private String source;

		public void setSource(String source) {
			this.source = source;
		}

		public AliyunLocalSource build() {
			return new AliyunLocalSource(source);
		}
	}
}
