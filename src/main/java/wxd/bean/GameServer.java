/*
 * Holds one server of a game as PayBiz.getGameServeList reads it from the JSON fields sid, code
 * and name.
 */
package wxd.bean;

/**
 * 游戏的一个区服
 */
public class GameServer {
	private int sid;
	private int code;
	private String name;

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
