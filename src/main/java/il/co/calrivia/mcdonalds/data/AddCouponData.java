/*
 * Holds a coupon's type, id and QR text; the fields are set only by the constructor and read
 * through getters.
 */
package il.co.calrivia.mcdonalds.data;

public class AddCouponData {
	private String couponType;
	private String id;
	private String qr;

	public AddCouponData(String couponType, String id, String qr) {
		this.couponType = couponType;
		this.id = id;
		this.qr = qr;
	}

	public String getCouponType() {
		return couponType;
	}

	public String getId() {
		return id;
	}

	public String getQr() {
		return qr;
	}

}
