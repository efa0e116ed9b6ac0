/*
 * Holds one campaign record read from JSON. The static parse method reads each value through
 * AppUtils helpers, using the key names in Keys, and passes them all to the all-fields
 * constructor. The image and link lists are filled only when the mail type is multiple_image,
 * compared without regard to case; otherwise they stay empty. The class is Serializable, so an
 * instance can be written out whole together with its lists.
 */
package app.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velderen.general.AppUtils;

@SuppressLint("SimpleDateFormat")
public class Campaign implements Serializable {

	/**
	 * Boxed Float, unlike the int fields, so null is a possible value.
	 */
	public Float adCode, verg;
	public int clicks;
	public String bannerClick;
	public String campaignName;
	public String expiryDateTime;
	public String gender;
	public int campaignId;
	public String header;
	public String image;
	public String linkUrl;
	public String name;
	public String notes;
	public String postCodeType;
	public String sendDateTime;
	public String status;
	public String explanation;
	public int opens;
	public int startPostcode;
	/**
	 * After parse these are empty lists rather than null when the mail type differs or the arrays
	 * are absent; entries keep the order of the JSON array.
	 */
	public ArrayList<String> multiImages;
	public ArrayList<String> multiLinks;
	public String mailType;
	public String displaySwitch;
	public String emailStatus;
	public int endAge, startAge;
	public int endPostcode;
	public int totalSent;
	public String htmlContent;

	/**
	 * Leaves every field at its default: null for objects and 0 for ints.
	 */
	public Campaign() {

	}

	/**
	 * parse declares no exceptions, so none of the AppUtils getters can throw the checked
	 * JSONException; only the direct getJSONArray and getString calls can, and those sit inside
	 * the try.
	 */
	public static Campaign parse (JSONObject obj) {
		ArrayList<String> multiImages = new ArrayList<>(), multiLinks = new ArrayList<String>();
		Float adCode = AppUtils.getJsonFloat(obj, Keys.adCode);
		Float verg = AppUtils.getJsonFloat(obj, Keys.verg);
		int clicks = AppUtils.getJsonInt(obj, Keys.clicks);
		String bannerClick = AppUtils.getJsonString(obj, Keys.bannerClick);
		String campaignName = AppUtils.getJsonString(obj, Keys.campaignName);
		String mailType = AppUtils.getJsonString(obj, Keys.mailType);
		if (mailType.equalsIgnoreCase("multiple_image")) {
			// Both arrays share one try block. If multiImages is present but multiLinks is
			// missing, the images read so far are kept and multiLinks stays empty; an exception
			// while reading the first array skips the second.
			try {
				JSONArray jArray = obj.getJSONArray(Keys.multiImages);
				for (int i = 0; i < jArray.length(); i++) {
					multiImages.add(jArray.getString(i));
				}

				jArray = obj.getJSONArray(Keys.multiLinks);
				for (int i = 0; i < jArray.length(); i++) {
					multiLinks.add(jArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String htmlContent = AppUtils.getJsonString(obj, Keys.htmlContent);
		String displaySwitch = AppUtils.getJsonString(obj, Keys.displaySwitch);
		String emailStatus = AppUtils.getJsonString(obj, Keys.emailStatus);
		int endPostcode = AppUtils.getJsonInt(obj, Keys.endPostcode);
		int endAge = AppUtils.getJsonInt(obj, Keys.endAge);
		String expiryDateTime = AppUtils.getJsonString(obj, Keys.expiryDateTime);
		String gender = AppUtils.getJsonString(obj, Keys.gender);
		int campaignId = AppUtils.getJsonInt(obj, Keys.id);
		String header = AppUtils.getJsonString(obj, Keys.header);
		String image = AppUtils.getJsonString(obj, Keys.image);
		String linkUrl = AppUtils.getJsonString(obj, Keys.linkUrl);
		String name = AppUtils.getJsonString(obj, Keys.name);
		String notes = AppUtils.getJsonString(obj, Keys.notes);
		String postCodeType = AppUtils.getJsonString(obj, Keys.postCodeType);
		String sendDateTime = AppUtils.getJsonString(obj, Keys.sendDateTime);
		String status = AppUtils.getJsonString(obj, Keys.status);
		String explanation = AppUtils.getJsonString(obj, Keys.explanation);
		int opens = AppUtils.getJsonInt(obj, Keys.opens);
		int totalSent = AppUtils.getJsonInt(obj, Keys.totalSent);
		int startPostcode = AppUtils.getJsonInt(obj, Keys.startPostcode);
		int startAge = AppUtils.getJsonInt(obj, Keys.startAge);
		// Arguments are positional and many share a type, so a swapped pair of Strings or ints
		// compiles silently. This call must follow the constructor's parameter order, which
		// differs from the field declaration order.
		return new Campaign(adCode, verg, clicks, bannerClick, campaignName, mailType,
				displaySwitch, emailStatus, endPostcode, endAge, expiryDateTime,
				gender, campaignId, header, image, linkUrl, name, notes,
				postCodeType, sendDateTime, status, explanation,
				opens, totalSent, startPostcode, startAge, multiImages, multiLinks, htmlContent);
	}

	/**
	 * Stores each argument as given; the lists are kept by reference, so later changes to them
	 * show in the campaign.
	 */
	public Campaign(Float adCode, Float verg, int clicks,
					String bannerClick, String campaignName, String mailType,
					String displaySwitch, String emailStatus, int endPostcode,
					int endAge, String expiryDateTime, String gender,
					int campaignId, String header, String image, String linkUrl,
					String name, String notes, String postCodeType,
					String sendDateTime, String status, String explanation,
					int opens, int totalSent, int startPostcode, int startAge,
					ArrayList<String> multiImages, ArrayList<String> multiLinks, String htmlContent) {
		super();
		this.adCode = adCode;
		this.verg = verg;
		this.clicks = clicks;
		this.bannerClick = bannerClick;
		this.campaignName = campaignName;
		this.mailType = mailType;
		this.displaySwitch = displaySwitch;
		this.emailStatus = emailStatus;
		this.endPostcode = endPostcode;
		this.endAge = endAge;
		this.expiryDateTime = expiryDateTime;
		this.gender = gender;
		this.campaignId = campaignId;
		this.header = header;
		this.image = image;
		this.linkUrl = linkUrl;
		this.name = name;
		this.notes = notes;
		this.postCodeType = postCodeType;
		this.sendDateTime = sendDateTime;
		this.status = status;
		this.explanation = explanation;
		this.opens = opens;
		this.totalSent = totalSent;
		this.startPostcode = startPostcode;
		this.startAge = startAge;
		this.multiImages = multiImages;
		this.multiLinks = multiLinks;
		this.htmlContent = htmlContent;
	}

	/**
	 * JSON key names, several of which differ from the field names: bannerClick reads bannerKlik,
	 * campaignName reads campName, mailType reads cashmailType, campaignId reads id, explanation
	 * reads uitleg, and sendDateTime reads sendDatetime with a lower-case t.
	 */
	public static class Keys {
		public static final String adCode = "adCode";
		public static final String verg = "verg";
		public static final String clicks = "clicks";
		public static final String bannerClick = "bannerKlik";
		public static final String campaignName = "campName";
		public static final String mailType = "cashmailType";
		public static final String multiImages = "multiImages";
		public static final String multiLinks = "multiLinks";
		public static final String displaySwitch = "displaySwitch";
		public static final String emailStatus = "emailStatus";
		public static final String endPostcode = "endPostcode";
		public static final String endAge = "endAge";
		public static final String expiryDateTime = "expiryDateTime";
		public static final String gender = "gender";
		public static final String id = "id";
		public static final String header = "header";
		public static final String image = "image";
		public static final String linkUrl = "linkUrl";
		public static final String name = "name";
		public static final String notes = "notes";
		public static final String postCodeType = "postCodeType";
		public static final String sendDateTime = "sendDatetime";
		public static final String status = "status";
		public static final String explanation = "uitleg";
		public static final String opens = "opens";
		public static final String totalSent = "totalSent";
		public static final String startPostcode = "startPostcode";
		public static final String startAge = "startAge";
		public static final String htmlContent = "htmlContent";
	}

}
