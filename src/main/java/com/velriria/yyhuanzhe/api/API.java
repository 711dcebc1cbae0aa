/*
 * Wraps each server action the app uses in a static method that packs its string arguments into an
 * ordered list of form name-value pairs. It hands that list, a tag string, the caller's
 * DataListener and the show-dialog flag to a Task or a TaskPost, then executes it with Server plus
 * a fixed path. Each method first calls Tools.isNetwork and shows a toast when that reports no
 * network, then builds and starts the request in either case. The upload methods instead show a
 * MyDialog, fill an xUtils RequestParams with text fields and an optional PNG or video on a new
 * thread, and run a TaskPostWithFile with that same dialog from that thread. The private helpers
 * encode a Bitmap as PNG bytes and shrink an oversized bitmap, and zoomImage does the matrix
 * scaling.
 */
package com.velriria.yyhuanzhe.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.cicue.tools.Toasts;
import com.lidroid.xutils.http.RequestParams;
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.utils.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Every member is static, so callers use API.method(...) directly and no instance or shared
 * request state exists between calls.
 */
public class API {
	/**
	 * Log tag used by the Log.i calls that print the full field list in doupdateVisit (seven-field
	 * overload), addKnit and both doaddVisit overloads.
	 */
	private static final String TAG = "API";

	// 被访问服务器地址
	public static final String Server = "http://server.example";
    /**
     * Holds the same base address string as Server.
     */
    public static final String IMG_BASE = "http://server.example";
	/**
	 * Sends userid alone to Qa/showQa2 through a Task; addQa2 writes to the same Qa controller
	 * with qaid and content added.
	 */
	public static void showQa2(Context context, final DataListener dataListener, boolean showDialog,
			String userid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		// ArrayList keeps insertion order, so the pairs are handed to the task in exactly the
		// order they are added below.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));


		// The tag string and the last path segment carry the same name here, but some methods
		// below use a tag that differs from their path, so neither can be derived from the other.
		new Task(context, showDialog, dataListener, params, "showQa2")
				.execute(Server + "/frontend.php/Qa/showQa2");

	}

	//获取entity
	public static void infoPatient(Context context, final DataListener dataListener, boolean showDialog,
								String patid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("patid", patid));

		// Goes to the DocSign controller; patid is the one field sent.
		new Task(context, showDialog, dataListener, params, "infoPatient")
				.execute(Server + "/frontend.php/DocSign/infoPatient");

	}

	/**
	 * Posts the record id drurecid with drugsed and all through a TaskPost. changeDrugs1 sends the
	 * same three fields in the same order and differs only in its tag and path.
	 * uploadTakeMedicineVideo sends the same three names as multipart body fields.
	 */
	public static void changeDrugs(Context context, final DataListener dataListener, boolean showDialog,
			String drurecid,String drugsed,String all) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("drurecid", drurecid));
		params.add(new BasicNameValuePair("drugsed", drugsed));
		params.add(new BasicNameValuePair("all", all));

		new TaskPost(context, showDialog, dataListener, params, "changeDrugs")
				.execute(Server + "/frontend.php/Drugs/changeDrugs");

	}

	/**
	 * Identical field list to changeDrugs; choose between them only by which server action,
	 * Drugs/changeDrugs or Drugs/changeDrugs1, should receive the data.
	 */
	public static void changeDrugs1(Context context, final DataListener dataListener, boolean showDialog,
			String drurecid,String drugsed,String all) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("drurecid", drurecid));
		params.add(new BasicNameValuePair("drugsed", drugsed));
		params.add(new BasicNameValuePair("all", all));

		new TaskPost(context, showDialog, dataListener, params, "changeDrugs1")
				.execute(Server + "/frontend.php/Drugs/changeDrugs1");

	}

	/**
	 * Reads one sputum record by spurecid, the same id that uploadImage, uploadImage1 and
	 * uploadImage2 send with their pictures.
	 */
	public static void infoSputum(Context context, final DataListener dataListener, boolean showDialog,
			String spurecid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("spurecid", spurecid));


		new Task(context, showDialog, dataListener, params, "infoSputum")
				.execute(Server + "/frontend.php/Sputum/infoSputum");

	}



	/**
	 * Posts userid, qaid and content, in that order, through a TaskPost to Qa/addQa2, the writing
	 * counterpart of showQa2.
	 */
	public static void addQa2(Context context, final DataListener dataListener, boolean showDialog,
			String userid,String qaid,String content) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("qaid", qaid));
		params.add(new BasicNameValuePair("content", content));


		new TaskPost(context, showDialog, dataListener, params, "addQa2")
				.execute(Server + "/frontend.php/Qa/addQa2");

	}



    /**
     * Posts loginname and password through a TaskPost to Login/Login.
     */
    public static void Login(Context context, final DataListener dataListener, boolean showDialog,String loginname,String password) {

        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("loginname", loginname));
		params.add(new BasicNameValuePair("password", password));

		// Logs the URL alone; the field values are not part of this message.
		Log.d("打印:","传参"+Server + "/frontend.php/Login/Login");
        new TaskPost(context, showDialog, dataListener, params,
                "Login").execute(Server + "/frontend.php/Login/Login");

    }

	/**
	 * Sends mobile to Mobile/index while the tag is sendVerifyCode, so tag and path name differ
	 * for this call.
	 */
	public static void sendVerifyCode(Context context, final DataListener dataListener, boolean showDialog,String mobile) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));

		new Task(context, showDialog, dataListener, params, "sendVerifyCode")
				.execute(Server + "/frontend.php/Mobile/index");

	}

	/**
	 * Posts iphone, string and password to Login/changePassword under the tag changePassword, the
	 * same tag string that changePassword further down uses for My/changePassword.
	 */
	public static void resetPassword(Context context, final DataListener dataListener, boolean showDialog,String iphone,String string,String password) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("iphone", iphone));
		params.add(new BasicNameValuePair("string", string));
		params.add(new BasicNameValuePair("password", password));

		new TaskPost(context, showDialog, dataListener, params, "changePassword")
				.execute(Server + "/frontend.php/Login/changePassword");

	}


	/**
	 * Pages through notices; page and size are passed on as the strings given, with no check here
	 * that they are numeric or positive.
	 */
	public static void showNotice(Context context, final DataListener dataListener, boolean showDialog,String page,String size,String userid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("userid", userid));

		new Task(context, showDialog, dataListener, params, "showNotice")
				.execute(Server + "/frontend.php/Index/showNotice");

	}

	/**
	 * Sends notid alone to Index/changeNotice through a Task, not a TaskPost.
	 */
	public static void changeNotice(Context context, final DataListener dataListener, boolean showDialog,String notid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("notid", notid));

		new Task(context, showDialog, dataListener, params, "changeNotice")
				.execute(Server + "/frontend.php/Index/changeNotice");

	}


	/**
	 * Same paging fields as showNotice plus a date field, sent in the order page, size, userid,
	 * date to Index/showMessage.
	 */
	public static void showMessage(Context context, final DataListener dataListener, boolean showDialog,String page,String size,String userid,String date) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("date", date));

		new Task(context, showDialog, dataListener, params, "showMessage")
				.execute(Server + "/frontend.php/Index/showMessage");

	}




	//获取列表
	public static void showDrugsrecord(Context context, final DataListener dataListener, boolean showDialog,
									   String page,String size,String patid,String time){

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("patid",patid));
		params.add(new BasicNameValuePair("time",time));

		// Logs the pair list and the URL; BasicNameValuePair's toString renders each pair as
		// name=value, so the message shows the actual values.
		Log.d("showDrugsrecord:","showDrugsrecord:"+params+"   url:"+Server + "/frontend.php/DocDrugs/showDrugsrecord");
		new Task(context, showDialog, dataListener, params, "showDrugsrecord")
				.execute(Server + "/frontend.php/DocDrugs/showDrugsrecord");
	}

	/**
	 * The list stays empty, so the task receives no form fields at all for Visit/showDrugs.
	 */
	public static void showDrugs(Context context, final DataListener dataListener, boolean showDialog) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		new Task(context, showDialog, dataListener, params, "showDrugs")
				.execute(Server + "/frontend.php/Visit/showDrugs");

	}

	/**
	 * Takes no id argument; userid comes from UserCenter.getId() at the moment of the call, so it
	 * reflects whatever UserCenter holds then.
	 */
	public static void Drugs2(Context context, final DataListener dataListener, boolean showDialog) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid",
				UserCenter.getId()));


		new Task(context, showDialog, dataListener, params,
				"Drugs2").execute(Server +
				"/frontend.php/Visit/Drugs2");

	}


	/**
	 * Reads by patid through a TaskPost; TakingMedicineTypeSave posts to the matching save action
	 * with drink_mode added.
	 */
	public static void TakingMedicineType(Context context, final DataListener dataListener, boolean showDialog,
										  String patid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("patid",
				patid));


		new TaskPost(context, showDialog, dataListener, params,
				"TakingMedicineType").execute(Server +
				"/frontend.php/DocSign/TakingMedicineType");
	}

	///DocSign/SpecialMedication
	public static void SpecialMedication(Context context, final DataListener dataListener, boolean showDialog,
										  String patid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("patid",
				patid));


		// Pairs with SpecialMedicationSave, which posts special_drinktime and special_drink for
		// the same patid.
		new TaskPost(context, showDialog, dataListener, params,
				"SpecialMedication").execute(Server +
				"/frontend.php/DocSign/SpecialMedication");

	}


	/**
	 * Reads a drug record by drurecid, the same id that changeDrugs, changeDrugs1 and
	 * uploadTakeMedicineVideo send.
	 */
	public static void infoDrugs(Context context, final DataListener dataListener, boolean showDialog,
										  String drurecid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("drurecid",
				drurecid));


		new Task(context, showDialog, dataListener, params,
				"infoDrugs").execute(Server +
				"/frontend.php/Drugs/infoDrugs");

	}

	/**
	 * Reads one visit by visid; both doupdateVisit overloads, doupdateDrugs, updateDrugs,
	 * updateSputum and uploadImageVisit key on the same visid.
	 */
	public static void infoVisit(Context context, final DataListener dataListener, boolean showDialog,
								 String visid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("visid",
				visid));


		new Task(context, showDialog, dataListener, params,
				"infoVisit").execute(Server +
				"/frontend.php/Visit/infoVisit");

	}


	/**
	 * Four-field overload posting visid, ctx, liver and live to Visit/doupdateVisit. The
	 * seven-field overload below posts to DocVisit/doupdateVisit instead, so picking an overload
	 * also picks the controller. Both share the tag doupdateVisit.
	 */
	public static void doupdateVisit(Context context, final DataListener dataListener, boolean showDialog,
									 String visid,String ctx,String liver,String live) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("visid",
				visid));
		params.add(new BasicNameValuePair("ctx",
				ctx));
		params.add(new BasicNameValuePair("liver",
				liver));
		params.add(new BasicNameValuePair("live",
				live));


		new TaskPost(context, showDialog, dataListener, params,
				"doupdateVisit").execute(Server +
				"/frontend.php/Visit/doupdateVisit");

	}



	/**
	 * Sends the four base fields first, then special_drink, drink_mode and special_drinktime, to
	 * DocVisit/doupdateVisit.
	 */
	public static void doupdateVisit(Context context, final DataListener dataListener, boolean showDialog,
									 String visid,String ctx,String liver,String live,String special_drink,
									 String drink_mode,String special_drinktime) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("visid",
				visid));
		params.add(new BasicNameValuePair("ctx",
				ctx));
		params.add(new BasicNameValuePair("liver",
				liver));
		params.add(new BasicNameValuePair("live",
				live));
		params.add(new BasicNameValuePair("special_drink",
				special_drink));
		params.add(new BasicNameValuePair("drink_mode",
				drink_mode));
		params.add(new BasicNameValuePair("special_drinktime",
				special_drinktime));

		// Prints every field and value at info level before the request starts.
		Log.i(TAG, "doupdateVisit: " + params.toString());
		new TaskPost(context, showDialog, dataListener, params,
				"doupdateVisit").execute(Server +
				"/frontend.php/DocVisit/doupdateVisit");

	}



	/**
	 * Posts visid, firstTime and four drug slots drugs1 to drugs4 in that order; both doaddVisit
	 * overloads carry the same firstTime and drugs1 to drugs4 names.
	 */
	public static void doupdateDrugs(Context context, final DataListener dataListener, boolean showDialog,String visid,
									 String firstTime,String drugs1,String drugs2,String drugs3,String drugs4) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("visid",
				visid));
		params.add(new BasicNameValuePair("firstTime",
				firstTime));
		params.add(new BasicNameValuePair("drugs1",
				drugs1));
		params.add(new BasicNameValuePair("drugs2",
				drugs2));
		params.add(new BasicNameValuePair("drugs3",
				drugs3));
		params.add(new BasicNameValuePair("drugs4",
				drugs4));

		new TaskPost(context, showDialog, dataListener, params,
				"doupdateDrugs").execute(Server +
				"/frontend.php/Visit/doupdateDrugs");


	}





	/**
	 * Sends visid alone through a Task, while doupdateDrugs posts the drug fields through a
	 * TaskPost to the neighbouring Visit/doupdateDrugs path.
	 */
	public static void updateDrugs(Context context, final DataListener dataListener, boolean showDialog,
								   String visid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("visid",
				visid));

		new Task(context, showDialog, dataListener, params,
				"updateDrugs").execute(Server +
				"/frontend.php/Visit/updateDrugs");

	}



	/**
	 * Pages react records with page, size and userid through a Task to React/showReact.
	 */
	public static void showReact(Context context, final DataListener dataListener, boolean showDialog,String page,String size,String userid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size",size));
		params.add(new BasicNameValuePair("userid",userid));

		new Task(context, showDialog, dataListener, params, "showReact")
				.execute(Server + "/frontend.php/React/showReact");

	}



	/**
	 * Sends userid alone through a Task to React/addReact; doaddReact is the call that posts
	 * typeid, content and time along with userid.
	 */
	public static void addReact(Context context, final DataListener dataListener, boolean showDialog,String userid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));

		new Task(context, showDialog, dataListener, params, "addReact")
				.execute(Server + "/frontend.php/React/addReact");

	}


	/**
	 * Sends an empty field list to Knit/showSymptom, the same Knit controller that showKnit,
	 * infoKnit and addKnit use.
	 */
	public static void showSymptom(Context context, final DataListener dataListener, boolean showDialog) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		new Task(context, showDialog, dataListener, params, "showSymptom")
				.execute(Server + "/frontend.php/Knit/showSymptom");

	}


    /**
     * Posts userid, typeid, content and time through a TaskPost to React/doaddReact.
     */
    public static void doaddReact(Context context, final DataListener dataListener, boolean showDialog,String userid,String typeid,String content,String time) {

        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("typeid", typeid));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("time", time));

        new TaskPost(context, showDialog, dataListener, params,
                "doaddReact").execute(Server +
                "/frontend.php/React/doaddReact");

    }



	/**
	 * Reads one react record by rearecid through a Task.
	 */
	public static void infoReact(Context context, final DataListener dataListener, boolean showDialog,String rearecid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rearecid", rearecid));

		new Task(context, showDialog, dataListener, params,
				"infoReact").execute(Server +
				"/frontend.php/React/infoReact");

	}

	/**
	 * Sends page, userid and type but, unlike the other list calls here, no size field.
	 */
	public static void showAssess1(Context context, final DataListener dataListener, boolean showDialog,String page,String userid,String type) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("type", type));

		new Task(context, showDialog, dataListener, params,
				"showAssess1").execute(Server +
				"/frontend.php/Assess/showAssess1");
	}

    /**
     * Posts uasid, assid, answer and score through a TaskPost; endAssess takes the same uasid
     * together with a type.
     */
    public static void addAssess(Context context, final DataListener dataListener, boolean showDialog,String uasid,String assid,String answer,String score) {

        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uasid", uasid));
		params.add(new BasicNameValuePair("assid", assid));
		params.add(new BasicNameValuePair("answer", answer));
		params.add(new BasicNameValuePair("score", score));

        new TaskPost(context, showDialog, dataListener, params,
                "addAssess").execute(Server +
                "/frontend.php/Assess/addAssess");

    }

    /**
     * Posts uasid and type through a TaskPost to Assess/endAssess.
     */
    public static void endAssess(Context context, final DataListener dataListener, boolean showDialog,String uasid,String type) {

        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uasid", uasid));
		params.add(new BasicNameValuePair("type", type));

        new TaskPost(context, showDialog, dataListener, params,
                "endAssess").execute(Server +
                "/frontend.php/Assess/endAssess");

    }


	/**
	 * Pages news with page, size, userid and type; infoNews reads a single item by newid.
	 */
	public static void showNews(Context context, final DataListener dataListener, boolean showDialog,String page,String size,String userid,String type) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("type", type));

		new Task(context, showDialog, dataListener, params,
				"showNews").execute(Server + "/frontend.php/News/showNews");
	}


    /**
     * Reads one news item by newid through a Task.
     */
    public static void infoNews(Context context, final DataListener dataListener, boolean showDialog,String newid) {

        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }
        
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("newid", newid));

        new Task(context, showDialog, dataListener, params,
                "infoNews").execute(Server +
                "/frontend.php/News/infoNews");

    }


    /**
     * Pages Knit records with page, size and userid; infoKnit reads one by kniid.
     */
    public static void showKnit(Context context, final DataListener dataListener, boolean showDialog,String page,String size,String userid) {

        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("userid", userid));

        new Task(context, showDialog, dataListener, params,
                "showKnit").execute(Server +
                "/frontend.php/Knit/showKnit");

    }



	/**
	 * Reads one Knit record by kniid through a Task.
	 */
	public static void infoKnit(Context context, final DataListener dataListener, boolean showDialog,String kniid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("kniid", kniid));

		new Task(context, showDialog, dataListener, params,
				"infoKnit").execute(Server + "/frontend.php/Knit/infoKnit");

	}


	/**
	 * Takes thirteen string fields after showDialog. The list order differs from the argument
	 * order: symptom is added right after username, ahead of smears, x and remark.
	 */
	public static void addKnit(Context context, final DataListener dataListener, boolean showDialog, String userid, String sex, String age, String close, String zhong, String username, String smears, String x, String remark,String symptom,String symid,String time,String check) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("age", age));
		params.add(new BasicNameValuePair("close", close));
		params.add(new BasicNameValuePair("zhong", zhong));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("symptom", symptom));
		params.add(new BasicNameValuePair("smears", smears));
		params.add(new BasicNameValuePair("x", x));
		params.add(new BasicNameValuePair("remark", remark));
		params.add(new BasicNameValuePair("symid", symid));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("check", check));

		// Prints all thirteen pairs with their values at info level before sending.
		Log.i(TAG, "addKnit: " + params.toString());
		new TaskPost(context, showDialog, dataListener, params,
				"addKnit").execute(Server + "/frontend.php/Knit/addKnit");

	}


	/**
	 * Pages visits with page, size and userid through a Task to Visit/showVisit.
	 */
	public static void showVisit(Context context, final DataListener dataListener, boolean showDialog,String page,String size,String userid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("userid", userid));

		new Task(context, showDialog, dataListener, params,
				"showVisit").execute(Server + "/frontend.php/Visit/showVisit");

	}


	/**
	 * Sends an empty field list to Visit/showCommunity.
	 */
	public static void showCommunity(Context context, final DataListener dataListener, boolean showDialog) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		new Task(context, showDialog, dataListener, params,
				"showCommunity").execute(Server + "/frontend.php/Visit/showCommunity");

	}


    /**
     * Posts six fields, userid, type, type2, remark, remark2 and time, through a TaskPost to
     * Sputum/doaddSputum.
     */
    public static void doaddSputum(Context context, final DataListener dataListener, boolean showDialog,String userid,String type,String type2,String remark,String remark2,String time) {

        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("type2", type2));
		params.add(new BasicNameValuePair("remark", remark));
		params.add(new BasicNameValuePair("remark2", remark2));
		params.add(new BasicNameValuePair("time", time));

        new TaskPost(context, showDialog, dataListener, params,
                "doaddSputum").execute(Server + "/frontend.php/Sputum/doaddSputum");

    }


    /**
     * Posts spuid, sputum and visid; spuid and sputum use the same field names that both
     * doaddVisit overloads send.
     */
    public static void updateSputum(Context context, final DataListener dataListener, boolean showDialog,String spuid,String sputum,String visid) {

        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("spuid", spuid));
		params.add(new BasicNameValuePair("sputum", sputum));
		params.add(new BasicNameValuePair("visid", visid));

        new TaskPost(context, showDialog, dataListener, params,
                "updateSputum").execute(Server + "/frontend.php/Sputum/updateSputum");

	}




	/**
	 * Multipart upload of one bitmap for a sputum record. The dialog is created and shown on the
	 * calling thread, then a new thread builds RequestParams with spurecid, num and, when picture
	 * is not null, a PNG part, and executes a TaskPostWithFile that is given the same dialog. With
	 * a null picture only the two text fields are sent.
	 */
	public static void uploadImage(Context context, DataListener dataListener, boolean showDialog, final String spurecid,
								   final String num, final Bitmap picture) {


		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}
		// Built here on the calling thread before the worker starts, and the same instance is
		// passed to TaskPostWithFile at the end of run.
		final MyDialog dialog = new MyDialog(context);
		dialog.show(1000000);


		// PNG encoding of a large bitmap can take a noticeable time, so the encoding and the task
		// construction run on this new thread rather than the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {

				RequestParams params = new RequestParams();

				params.addBodyParameter("spurecid", spurecid);
				params.addBodyParameter("num", num);


				if (picture != null) {
					// Encodes the whole bitmap into a byte array in memory, so its exact length is
					// known and is passed as the part length along with a stream over those bytes.
					byte[] zanzhuzhengBytes = bitmapToPngBytes(picture, 50);
					InputStream zanzhuzhengInputStream = new ByteArrayInputStream(zanzhuzhengBytes);
					// The part uses field name image, file name image.png and MIME type image/png;
					// the other image uploads below use the same three values.
					params.addBodyParameter("image", zanzhuzhengInputStream, zanzhuzhengBytes.length,
							"image.png", "image/png");
				}


				// Constructed and executed from the worker thread, not from the thread that called
				// uploadImage.
				new TaskPostWithFile(context, true, dataListener, params, "uploadImage", dialog)
						.execute(Server + "/frontend.php/Sputum/uploadImage");

			}
		}).start();

	}



	/**
	 * Same flow as uploadImage but sends spurecid without num, goes to Sputum/uploadImage1, and
	 * passes false as the task's second argument where uploadImage passes true.
	 */
	public static void uploadImage1(Context context, DataListener dataListener, boolean showDialog, final String spurecid,
							 final Bitmap picture) {


		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}
		final MyDialog dialog = new MyDialog(context);
		dialog.show(1000000);


		new Thread(new Runnable() {
			@Override
			public void run() {

				RequestParams params = new RequestParams();

				params.addBodyParameter("spurecid", spurecid);

				if (picture != null) {
					byte[] zanzhuzhengBytes = bitmapToPngBytes(picture, 50);
					InputStream zanzhuzhengInputStream = new ByteArrayInputStream(zanzhuzhengBytes);
					params.addBodyParameter("image", zanzhuzhengInputStream, zanzhuzhengBytes.length,
							"image.png", "image/png");
				}


				new TaskPostWithFile(context, false, dataListener, params, "uploadImage1", dialog)
						.execute(Server + "/frontend.php/Sputum/uploadImage1");

			}
		}).start();

	}



	/**
	 * Same as uploadImage1 except for the tag uploadImage2 and the Sputum/uploadImage2 path.
	 */
	public static void uploadImage2(Context context, DataListener dataListener, boolean showDialog, final String spurecid,
									final Bitmap picture) {


		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}
		final MyDialog dialog = new MyDialog(context);
		dialog.show(1000000);


		new Thread(new Runnable() {
			@Override
			public void run() {

				RequestParams params = new RequestParams();

				params.addBodyParameter("spurecid", spurecid);

				if (picture != null) {
					byte[] zanzhuzhengBytes = bitmapToPngBytes(picture, 50);
					InputStream zanzhuzhengInputStream = new ByteArrayInputStream(zanzhuzhengBytes);
					params.addBodyParameter("image", zanzhuzhengInputStream, zanzhuzhengBytes.length,
							"image.png", "image/png");
				}


				new TaskPostWithFile(context, false, dataListener, params, "uploadImage2", dialog)
						.execute(Server + "/frontend.php/Sputum/uploadImage2");

			}
		}).start();

	}

	/**
	 * Same flow keyed by visid and num; its tag uploadImageVisit differs from its path
	 * Visit/uploadImage.
	 */
	public static void uploadImageVisit(Context context, DataListener dataListener, boolean showDialog, final String visid,
	        final String num, final Bitmap image) {


        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }
        final MyDialog dialog = new MyDialog(context);
        dialog.show(1000000);


        new Thread(new Runnable() {
            @Override
            public void run() {

                RequestParams params = new RequestParams();

                params.addBodyParameter("visid", visid);
				params.addBodyParameter("num", num);


                if (image != null) {
                    byte[] imageBytes = bitmapToPngBytes(image, 80);
                    InputStream imageStream = new ByteArrayInputStream(imageBytes);
                    params.addBodyParameter("image", imageStream, imageBytes.length,
                            "image.png", "image/png");
                }


                new TaskPostWithFile(context, true, dataListener, params, "uploadImageVisit", dialog)
                        .execute(Server +"/frontend.php/Visit/uploadImage");

            }
        }).start();

    }

	/**
	 * Multipart variant of changeDrugs: sends drurecid, drugsed and all as body fields, adds the
	 * video file when it is not null, and posts to Drugs/uploadVideoDrinkMode.
	 */
	public static void uploadTakeMedicineVideo(Context context, DataListener dataListener, boolean showDialog,
											   final String drurecid, final String drugsed,
											   final String all, final File video) {


		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}
		final MyDialog dialog = new MyDialog(context);
		dialog.show(1000000);


		new Thread(new Runnable() {
			@Override
			public void run() {

				RequestParams params = new RequestParams();

				params.addBodyParameter("drurecid", drurecid);
				params.addBodyParameter("drugsed", drugsed);
				params.addBodyParameter("all", all);

				// The video is passed as a File, so nothing is read into memory in this method;
				// the Log.d before it prints the URL and runs only when a video is present.
				if (video != null) {
					Log.d("===视频服药上传地址不为空===", Server + "/frontend.php/Drugs/uploadVideoDrinkMode");
					// Attached under field name test, with testName.mp4 and video/mp4 as file name
					// and type.
					params.addBodyParameter("test", video,
							"testName.mp4", "video/mp4",
							"test");
				}

				new TaskPostWithFile(context, true, dataListener, params, "uploadTakeMedicineVideo", dialog)
						.execute(Server + "/frontend.php/Drugs/uploadVideoDrinkMode");

			}
		}).start();

	}

    /**
     * Reads the profile for userid through a Task; changeMy posts the editable fields back.
     */
    public static void showMy(Context context, final DataListener dataListener, boolean showDialog,String userid) {

        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));

        new Task(context, showDialog, dataListener, params,
                "showMy").execute(Server + "/frontend.php/My/showMy");

    }



	/**
	 * Sends userid alone through a Task to My/showMyDoctor.
	 */
	public static void showMyDoctor(Context context, final DataListener dataListener, boolean showDialog,String userid) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));

		new Task(context, showDialog, dataListener, params,
				"showMyDoctor").execute(Server + "/frontend.php/My/showMyDoctor");

	}


    /**
     * Posts userid, age, sex, zid, email, iphone and address, in that order, through a TaskPost to
     * My/changeMy.
     */
    public static void changeMy(Context context, final DataListener dataListener, boolean showDialog,String userid,String age,String sex,String zid,String email,String iphone,String address) {

        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("age", age));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("zid", zid));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("iphone", iphone));
		params.add(new BasicNameValuePair("address", address));

        new TaskPost(context, showDialog, dataListener, params,
                "changeMy").execute(Server + "/frontend.php/My/changeMy");

    }


    /**
     * Posts userid, password and newpassword to My/changePassword, under the same tag string that
     * resetPassword uses for Login/changePassword.
     */
    public static void changePassword(Context context, final DataListener dataListener, boolean showDialog,String userid,String password,String newpassword) {

        if (!Tools.isNetwork(context)) {
            Toasts.show(context, "网络无法访问，请检查网络连接");
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("newpassword", newpassword));

        new TaskPost(context, showDialog, dataListener, params,
                "changePassword").execute(Server + "/frontend.php/My/changePassword");

    }



	/**
	 * Creates a visit keyed by userid with thirteen fields posted to Visit/doaddVisit. Both
	 * overloads are all-String, so Java picks between them by argument count, thirteen here
	 * against seventeen below.
	 */
	public static void doaddVisit(Context context, final DataListener dataListener, boolean showDialog,
								  String userid, String comid, String time, String spuid
			, String sputum, String live, String ctx
			, String liver, String firstTime, String drugs1,
								  String drugs2, String drugs3, String drugs4) {

		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("comid", comid));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("spuid", spuid));
		params.add(new BasicNameValuePair("sputum", sputum));
		params.add(new BasicNameValuePair("live", live));
		params.add(new BasicNameValuePair("ctx", ctx));
		params.add(new BasicNameValuePair("liver", liver));
		params.add(new BasicNameValuePair("firstTime", firstTime));
		params.add(new BasicNameValuePair("drugs1", drugs1));
		params.add(new BasicNameValuePair("drugs2", drugs2));
		params.add(new BasicNameValuePair("drugs3", drugs3));
		params.add(new BasicNameValuePair("drugs4", drugs4));

		// Prints the whole field list with values at info level before posting.
		Log.i(TAG, "doaddVisitbodyParams: " + params.toString());

		new TaskPost(context, showDialog, dataListener, params,
				"doaddVisit").execute(Server + "/frontend.php/Visit/doaddVisit");


	}


	/**
	 * Keyed by patid instead of userid, adds special_drugid, special_drink, drink_mode and
	 * special_drinktime after drugs4, and posts to DocVisit/doaddVisit. It shares the tag
	 * doaddVisit with the overload above.
	 */
	public static void doaddVisit(Context context, DataListener dataListener, boolean showDialog, String patid, String comid, String time, String spuid, String sputum, String live, String ctx, String liver, String firstTime, String drugs1, String drugs2, String drugs3, String drugs4,
								  String special_drugid,String special_drink,String drink_mode,String special_drinktime) {


		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("patid", patid));
		params.add(new BasicNameValuePair("comid", comid));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("spuid", spuid));
		params.add(new BasicNameValuePair("sputum", sputum));

		params.add(new BasicNameValuePair("live", live));
		params.add(new BasicNameValuePair("ctx", ctx));
		params.add(new BasicNameValuePair("liver", liver));
		params.add(new BasicNameValuePair("firstTime", firstTime));


		params.add(new BasicNameValuePair("drugs1", drugs1));
		params.add(new BasicNameValuePair("drugs2", drugs2));
		params.add(new BasicNameValuePair("drugs3", drugs3));
		params.add(new BasicNameValuePair("drugs4", drugs4));

		params.add(new BasicNameValuePair("special_drugid", special_drugid));
		params.add(new BasicNameValuePair("special_drink", special_drink));
		params.add(new BasicNameValuePair("drink_mode", drink_mode));
		params.add(new BasicNameValuePair("special_drinktime", special_drinktime));


		Log.i(TAG, "doaddVisitbodyParams: " + params.toString());

		new TaskPost(context, showDialog, dataListener, params,
				"doaddVisit").execute(Server + "/frontend.php/DocVisit/doaddVisit");

	}

	/**
	 * Posts patid and drink_mode, the save side of TakingMedicineType.
	 */
	public static void TakingMedicineTypeSave(Context context, DataListener dataListener, boolean showDialog, String patid,String drink_mode) {


		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("patid", patid));
		params.add(new BasicNameValuePair("drink_mode", drink_mode));



		new TaskPost(context, showDialog, dataListener, params,
				"TakingMedicineTypeSave").execute(Server + "/frontend.php/DocSign/TakingMedicineTypeSave");

	}

	/**
	 * The arguments arrive as special_drinktime then special_drink and are added to the list in
	 * that same order.
	 */
	public static void SpecialMedicationSave(Context context, DataListener dataListener, boolean showDialog, String patid,
											 String special_drinktime,String special_drink) {


		if (!Tools.isNetwork(context)) {
			Toasts.show(context, "网络无法访问，请检查网络连接");
		}
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("patid", patid));
		params.add(new BasicNameValuePair("special_drinktime", special_drinktime));
		params.add(new BasicNameValuePair("special_drink", special_drink));



		new TaskPost(context, showDialog, dataListener, params,
				"SpecialMedicationSave").execute(Server + "/frontend.php/DocSign/SpecialMedicationSave");

	}


	/**
	 * Encodes bm losslessly as PNG into an in-memory stream and returns the bytes; for PNG,
	 * Bitmap.compress ignores its quality argument.
	 */
	private static byte[] bitmapToPngBytes(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

		return  baos.toByteArray();
	}

	/**
	 * Shrinks a bitmap whose PNG encoding exceeds 400 KB by dividing width and height by the
	 * square root of the overshoot ratio. Pixel count then falls by that ratio while the aspect
	 * ratio stays. Example: a 1,638,400-byte encoding gives 1600 KB, ratio 4, root 2, so a
	 * 1200x900 bitmap becomes 600x450.
	 */
	private static Bitmap imageZoom(Bitmap bitMap) {

		// Threshold in kilobytes, compared against the encoded PNG size rather than the pixel
		// count.
		double maxSize = 400.00;
		// 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// The byte count is then divided by 1024 as integers before widening to double, so 410,000
		// bytes gives 400 rather than 400.39 and, not being above 400, is left unscaled.
		byte[] b = baos.toByteArray();
		// 将字节换成KB
		double mid = b.length / 1024;
		// 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
		if (mid > maxSize) {
			// 获取bitmap大小 是允许最大大小的多少倍
			double i = mid / maxSize;

			// 开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍 （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
			bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
					bitMap.getHeight() / Math.sqrt(i));
		}

		// Returns the scaled copy when the size was over the limit, otherwise the same instance
		// that was passed in.
		return bitMap;
	}

	/**
	 * Scales bgimage to newWidth by newHeight by applying a Matrix to the full source rectangle in
	 * Bitmap.createBitmap with filtering on. Each factor is target over source, e.g. 1200x900 to
	 * 600x450 gives 0.5 on both axes. The source bitmap is left untouched and a new one is
	 * returned.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
								   double newHeight) {

		// 获取这个图片的宽和高

		float width = bgimage.getWidth();

		// Width and height are held as float so the scale divisions below are floating point
		// rather than integer.
		float height = bgimage.getHeight();

		// 创建操作图片用的matrix对象

		Matrix matrix = new Matrix();

		// 计算宽高缩放率

		float scaleWidth = ((float) newWidth) / width;

		// Each axis gets its own factor, so unequal factors stretch the image; imageZoom keeps
		// them equal by dividing both sides by the same root.
		float scaleHeight = ((float) newHeight) / height;

		// 缩放图片动作

		matrix.postScale(scaleWidth, scaleHeight);

		// When both factors are 1 the matrix is identity, and Android may then return bgimage
		// itself rather than a copy.
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);

		return bitmap;

	}
}
