package app.bellatro.cn.services.model.entity;

/**
 * 广告图: one banner of BannerResponse.data.
 */
public class Banner {
	private String image;

	public String getImage() {
		return image;
	}
}
