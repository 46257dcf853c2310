/*
 * Edge of the project graph: a named activity with a duration, its source and target events, start
 * times set by the CPM passes, and a critical flag set by getCriticalPath.
 */
package com.welverel.cpm;

public class Task {
	
	private String name;
	private String description;
	private int duration;
	private int es, ef;
	private int ls, lf;
	private Event prevEvent;
	private Event nextEvent;
	private boolean visited = false;
	private boolean incp; //in critical path
	
	/**
	 * Copies only name, description and duration; events, timing values and the critical flag
	 * start at their defaults.
	 */
	public Task(Task task) {
		this.name = task.getName();
		
		this.description = task.getDescription();
		
		this.duration = task.getDuration();
	}

	public Task(String name, String description, int duration){
		this.name = name;
		this.description = description;
		this.duration = duration;
		
	}
	
	public String getName() {
		return name;
	}
	
	public int getDuration() {
		return duration;
	}

	public String getDescription(){
		return description;
	}
	
	public void setPrevEvent(Event event){
		this.prevEvent = event;
	}
	
	public void setNextEvent(Event event){
		this.nextEvent = event;
	}
	
	public Event getPrevEvent(){
		return prevEvent;
	}
	
	public void setDuration(int t){
		this.duration = t;
	}
	
	public Event getNextEvent(){
		return nextEvent;
	}
	
	public String toString(){
		return "[" + name + "]";
	}
	
	public void setEarliestStart(int start){
		es = start;
	}
	
	public int getEarliestStart(){
		return es;
	}
	
	public void setLatestStart(int start){
		ls = start;
	}
	
	public int getLatestStart() {
		return ls;
	}

	public int getEarliestFinish(){
		ef = es + duration;
		return ef;
	}
	
	public int getLatestFinish(){
		lf = ls + duration;
		return lf;
	}
		
	/**
	 * Reduces to latest start minus earliest start: with ls 6, es 4 and duration 2, lf is 8 and 8
	 * - 4 - 2 = 2.
	 */
	public int getFloat(){
		int tfloat = getLatestFinish() - getEarliestStart() - duration;
		return tfloat;
	}
	
	/**
	 * Judged from float alone, independently of the flag set by getCriticalPath.
	 */
	public boolean isCritical(){
		if (getFloat() == 0)
			return true;
		else
			return false;
	}
	
	public void setInCriticalPath(boolean b){
		incp = b;
	}
	
	public boolean inCriticalPath(){
		return incp;
	}
	
	public void setVisited(boolean b){
		visited = b;
	}
	
	public boolean wasVisited(){
		return visited;
	}
}
