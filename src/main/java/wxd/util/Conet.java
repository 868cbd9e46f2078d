/*
 * Holds the platform's shared settings and the mutable static state that the login, pay and game
 * screens read and write.
 */
package wxd.util;

import wxd.bean.GameInformation;

/**
 * 平台的公共设置与登陆后的状态
 */
public class Conet {
	/** 平台服务器地址: 系统属性 platform.url, 默认为本机的平台服务器 */
	public static String serverUrl = System.getProperty("platform.url", "http://localhost:8090/");

	public static final int landBg = 0;
	public static final int portBg = 1;

	public static final String FirstActivity = "org.garleza.jhx2.kong";

	public static final String HTTP_WRONG = "网络连接失败,请稍后再试..";
	public static final String LAND_SUCESS = "登陆成功";
	public static final String LAND_NOTSUCESS = "用户名或密码错误";

	/** 易宝商户编号与密钥 */
	public static String customerNumber = "10000000000";
	public static String customerKey = "merchant-key";

	/**
	 * Set through Operate.setOperateGame; MyTenpayUtil calls it after a payment and skips the call
	 * while it is null.
	 */
	public static OperateGame operateGame;
	public static GameInformation gameInfor;

	/**
	 * userName starts empty, while the other login fields stay null until they are assigned.
	 */
	public static String userName = "";
	public static String session_id;
	public static String uid;
	public static String imei;
	public static String qid;
	public static String version;
	public static int sid;

	public static String orderID;
	public static String money;
	public static String detailsName;
}
