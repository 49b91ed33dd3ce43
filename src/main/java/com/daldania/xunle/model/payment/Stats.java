/*
 * Bundles five int values, count, level, rank, ratio and score, behind plain getters and setters;
 * nothing is derived or checked, so ratio is stored as given rather than computed from the others.
 */
package com.daldania.xunle.model.payment;

public class Stats {
	private int count;
	private int level;
	private int rank;
	private int ratio;
	private int score;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
