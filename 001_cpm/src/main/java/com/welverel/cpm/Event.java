/*
 * Node of the project network: holds the tasks entering and leaving it, its neighbouring events,
 * and the earliest and latest start times the CPM passes write. The visited flag is scratch state
 * that each traversal resets before use.
 */
package com.welverel.cpm;

import java.util.Vector;

public class Event {
    private String name;
    private String description;
    /**
     * The four vectors are returned by reference from their getters, so callers that sort or add
     * to them change this event.
     */
    private Vector inputTasks = new Vector();
    private Vector outputTasks = new Vector();
    private Vector nextEvents = new Vector();
    private Vector prevEvents = new Vector();
    private boolean visited = false;
    private int es;
    private int ef;
    private int ls;
    private int lf;
    private int slack;

    public Event(String name, String description){
        this.name=name;
        this.description = description;
    }

    public void addInputTask(Task t){
        inputTasks.add(t);
    }
    public void addOutputTask(Task t){
        outputTasks.add(t);
    }

    public void addNextEvent(Event e){
        nextEvents.add(e);
    }

    public void addPrevEvent(Event e){
        prevEvents.add(e);
    }
    
    public String getName(){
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

    public void setEarliestStart(int es){
        this.es = es;
    }

    public int getEarliestStart(){
        return es;
    }
    public void setLatestStart(int ls){
        this.ls = ls;
    }
    public int getLatestStart(){
        return ls;
    }

    public Vector getOutputTasks(){
        return outputTasks;
    }

    /**
     * Slack is latest start minus earliest start, so both times must be set first.
     */
    public void computeSlack(){
        slack = ls-es;
    }

    /**
     * Recomputes before returning, so the value stays current even if computeSlack was not called
     * after the last time change.
     */
    public int getSlack(){
        computeSlack();
        return slack;
    }

    /**
     * True exactly when latest start equals earliest start, e.g. ES 5 and LS 5.
     */
    public boolean inCriticalPath(){
        if (getSlack()==0) return true;
        else return false;
    }

    public void setDescription(String desc){
        this.description = desc;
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
