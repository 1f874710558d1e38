// Stand-in for ShareSDK (stubs/sharesdk): share() sends nothing and reports onComplete on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	public static class ShareParams {
		private String title;
		private String imagePath;
		private String url;
		private String text;
		private String titleUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getTitleUrl() {
			return titleUrl;
		}
	}
}
