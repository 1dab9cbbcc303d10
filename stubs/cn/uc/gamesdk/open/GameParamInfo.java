/* Stand-in for UC's game SDK (sign-in and billing, not to be had here): only what GameMethod calls. */
package cn.uc.gamesdk.open;

public class GameParamInfo {

	private int gameId;
	private UCOrientation orientation;

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	@Override
	public String toString() {
		return "GameParamInfo{gameId=" + gameId + ", orientation=" + orientation + "}";
	}
}
