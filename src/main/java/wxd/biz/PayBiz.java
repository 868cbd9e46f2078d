/*
 * Turns server answers into the pay centre's game and server lists by reading the answer's data
 * array one object at a time. Both methods stop at the first malformed entry and return what they
 * read before it. An answer without a data array therefore gives an empty list, which
 * util.getGameInformation takes as the end of the pages.
 */
package wxd.biz;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxd.bean.GameInformation;
import wxd.bean.GameServer;

/**
 * 充值中心的游戏列表与区服列表
 */
public class PayBiz extends FatherBiz {

	public ArrayList<GameInformation> getGameList(String answer) {
		ArrayList<GameInformation> list = new ArrayList<GameInformation>();
		try {
			// A missing or non-array data throws here, before any entry is added, so the list
			// comes back empty.
			JSONArray array = new JSONObject(answer).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				GameInformation infor = new GameInformation();
				infor.setGid(obj.getInt("gid"));
				// The game's name comes from the JSON key name, not gameName.
				infor.setGameName(obj.getString("name"));
				infor.setExchange(obj.getString("exchange"));
				infor.setCurrency(obj.getString("currency"));
				infor.setHas_pay_rate(obj.getString("has_pay_rate"));
				list.add(infor);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public ArrayList<GameServer> getGameServeList(String answer) {
		ArrayList<GameServer> list = new ArrayList<GameServer>();
		try {
			JSONArray array = new JSONObject(answer).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				GameServer server = new GameServer();
				// Every key is required: an object missing sid, code or name ends the loop, and
				// later servers are dropped.
				server.setSid(obj.getInt("sid"));
				server.setCode(obj.getInt("code"));
				server.setName(obj.getString("name"));
				list.add(server);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
