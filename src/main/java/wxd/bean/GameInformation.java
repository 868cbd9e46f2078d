/*
 * Holds one entry of the platform's game list as PayBiz.getGameList fills it from a JSON object:
 * gid as an int, and name, exchange, currency and has_pay_rate as strings. util.getGameInformation
 * compares gid as text with Game.gid and keeps the match in Conet.gameInfor.
 */
package wxd.bean;

/**
 * 平台上的一个游戏
 */
public class GameInformation {
	private int gid;
	private String gameName;
	private String exchange;
	private String currency;
	private String has_pay_rate;

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getHas_pay_rate() {
		return has_pay_rate;
	}

	public void setHas_pay_rate(String has_pay_rate) {
		this.has_pay_rate = has_pay_rate;
	}
}
