/*
 * Node of the project graph: it keeps the tasks entering and leaving it, its neighbor events in
 * both directions, its computed start times and slack, and a visited flag that the CPM traversals
 * reset and set. The list getters return the live vectors, so sorting them in CPM reorders the
 * event's own lists.
 */
package com.welverel.cpm;

import java.util.Vector;

public class Event {

	private String name;
	private String description;
	private Vector inputTasks = new Vector();
	private Vector outputTasks = new Vector();
	private Vector nextEvents = new Vector();
	private Vector prevEvents = new Vector();
	
	private boolean visited = false;
	private int es, ef;
	private int ls, lf;
	private int slack;
	
	public Event(String name, String desc){
		this.name = name;
		this.description = desc;	
	}

	public void addInputTask(Task task){
		inputTasks.add(task);
	}
	
	public void addOutputTask(Task task){
		outputTasks.add(task);
	}
		
	public void addNextEvent(Event event){
		nextEvents.add(event);
	}
	
	public void addPrevEvent(Event event){
		prevEvents.add(event);
	}
	
	public String getName() {
		return name;
	}
	
	public void setVisited(boolean b){
		visited = b;
	}	
	
	public boolean wasVisited(){
		return visited;
	}
	
	public String toString(){
		return name;
	}
	
	public Vector getNextEvents(){
		return nextEvents;
	}
	
	public Vector getPrevEvents(){
		return prevEvents;
	}
	
	public Vector getInputTasks(){
		return inputTasks;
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

	public Vector getOutputTasks(){
		return outputTasks;
	}
	
	public void computeSlack(){
		slack = ls - es;
	}
	
	/**
	 * Recomputes slack as latest start minus earliest start on every call, so it reflects later
	 * changes even without a computeSlack call.
	 */
	public int getSlack(){
		computeSlack();
		return slack;
	}
	
	public boolean inCriticalPath(){
		//critical when there is no slack
		if (getSlack() == 0)
			return true;
		else 
			return false;
	}
	
	public void setDescription(String s){
		description = s;
	}
	
	public String getDescription(){
		return description;
	}
	
	public int getEarliestFinish(){
		return ef;
	}
	
	public int getLatestFinish(){
		return lf;
	}
}
