package com.nortevel.aigo.worldcup2014.model;

/**
 * One row of a group standings table, with flag image, team name and the match and goal counts.
 */
public class ScoreItem {

	/**
	 * Img flag for team's row
	 */
	private int mFlag;

	/**
	 * Team display
	 */
	private String mTeam;

	/**
	 * MP : Matches Played, W : Matches Won, D : Matches Draw, L : Matches Lost,
	 * GF : Goals For, GA : Goals Against, PTS : Points
	 */
	private int mMP;
	/**
	 * Plain counters; nothing here keeps W + D + L equal to MP or derives PTS.
	 */
	private int mW;
	private int mD;
	private int mL;
	private int mGF;
	private int mGA;
	private int mPTS;

	/**
	 * @return the mFlag
	 */
	public int getFlag() {
		return mFlag;
	}

	/**
	 * @param mFlag
	 *            the mFlag to set
	 */
	public void setFlag(int mFlag) {
		this.mFlag = mFlag;
	}

	/**
	 * @return the mTeam
	 */
	public String getTeam() {
		return mTeam;
	}

	/**
	 * @param mTeam
	 *            the mTeam to set
	 */
	public void setTeam(String mTeam) {
		this.mTeam = mTeam;
	}

	/**
	 * @return the mMP
	 */
	public int getMP() {
		return mMP;
	}

	/**
	 * @param mMP
	 *            the mMP to set
	 */
	public void setMP(int mMP) {
		this.mMP = mMP;
	}

	/**
	 * @return the mW
	 */
	public int getW() {
		return mW;
	}

	/**
	 * @param mW
	 *            the mW to set
	 */
	public void setW(int mW) {
		this.mW = mW;
	}

	/**
	 * @return the mD
	 */
	public int getD() {
		return mD;
	}

	/**
	 * @param mD
	 *            the mD to set
	 */
	public void setD(int mD) {
		this.mD = mD;
	}

	/**
	 * @return the mL
	 */
	public int getL() {
		return mL;
	}

	/**
	 * @param mL
	 *            the mL to set
	 */
	public void setL(int mL) {
		this.mL = mL;
	}

	/**
	 * @return the mGF
	 */
	public int getGF() {
		return mGF;
	}

	/**
	 * @param mGF
	 *            the mGF to set
	 */
	public void setGF(int mGF) {
		this.mGF = mGF;
	}

	/**
	 * @return the mGA
	 */
	public int getGA() {
		return mGA;
	}

	/**
	 * @param mGA
	 *            the mGA to set
	 */
	public void setGA(int mGA) {
		this.mGA = mGA;
	}

	/**
	 * @return the mPTS
	 */
	public int getPTS() {
		return mPTS;
	}

	/**
	 * @param mPTS
	 *            the mPTS to set
	 */
	public void setPTS(int mPTS) {
		this.mPTS = mPTS;
	}

}
