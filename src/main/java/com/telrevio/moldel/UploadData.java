/*
 * Plain holder for one upload row: time, flag, steps, distance and calories as strings, plus an
 * int upload marker and a sport time, set through constructors or setters.
 */
package com.telrevio.moldel;

public class UploadData {

	private String time;
	private String flag;
	private String steps;
	private String dist;
	private String calo;
	private int upload;
	private int sporttime;
	public UploadData(){
		
	}
	
	public UploadData(String time, String flag, String step, String dist, String calo, int upload, int sporttime){
		this.time = time;
		this.flag = flag;
		this.steps = step;
		this.dist = dist;
		this.calo = calo;
		this.upload = upload;
		this.sporttime = sporttime;
	}
	/**
	 * Leaves sporttime at 0.
	 */
	public UploadData(String time, String flag, String steps, String dist, String calo, int upload){
		this.time = time;
		this.flag = flag;
		this.steps = steps;
		this.dist = dist;
		this.calo = calo;
		this.upload = upload;
	}
	public String getSteps() {
		return steps;
	}

	public void setSteps(String steps) {
		this.steps = steps;
	}

	public int getSporttime() {
		return sporttime;
	}

	public void setSporttime(int sporttime) {
		this.sporttime = sporttime;
	}

	public int getUpload() {
		return upload;
	}
	public void setUpload(int upload) {
		this.upload = upload;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	/**
	 * getStep and setStep read and write the same steps field as getSteps and setSteps.
	 */
	public String getStep() {
		return steps;
	}
	public void setStep(String step) {
		this.steps = step;
	}
	public String getDist() {
		return dist;
	}
	public void setDist(String dist) {
		this.dist = dist;
	}
	public String getCalo() {
		return calo;
	}
	public void setCalo(String calo) {
		this.calo = calo;
	}
}
