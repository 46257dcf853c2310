/*
 * Activity on an edge between two events: carries a duration plus the earliest and latest start
 * times the CPM passes assign, from which finish times and float are derived. Only
 * CPM.getCriticalPath sets the critical path flag.
 */
package com.welverel.cpm;

public class Task {
    private String name;
    private int duration;
    private String description;
    private Event prevEvent;
    private Event nextEvent;
    private int es;
    private int ef;
    private int ls;
    private int lf;
    private boolean visited = false;
    private boolean incp;


    /**
     * Copies only name, description and duration; the copy's events, times and flags start fresh.
     */
    public Task(Task t){
        name = t.getName();
        description = t.getDescription();
        duration = t.getDuration();
    }

    public Task(String name, String desc, int duration){
        this.name = name;
        this.description = desc;
        this.duration = duration;
    }

    public String getName(){
        return name;
    }

    public int getDuration(){
        return duration;
    }

    public String getDescription(){
        return description;
    }

    public void setPrevEvent(Event pe){
        this.prevEvent = pe;
    }
    public void setNextEvent(Event ne){
        this.nextEvent = ne;
    }
    public Event getPrevEvent(){
        return prevEvent;
    }
    
    public void setDuration(int duration){
        this.duration = duration;
    }

    public Event getNextEvent(){
        return nextEvent;
    }

    public String toString(){
        return "[" + name +"]";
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

    /**
     * Also caches the result in ef.
     */
    public int getEarliestFinish(){
        ef = es + duration;
        return ef;
    }

    /**
     * Also caches the result in lf.
     */
    public int getLatestFinish(){
        lf = ls + duration;
        return lf;
    }

    /**
     * Equals latest start minus earliest start. With ls 7, es 5 and duration 2, latest finish is 9
     * and float is 9 - 5 - 2 = 2.
     */
    public int getFloat(){
        return getLatestFinish()-getEarliestStart()-duration;
    }

    /**
     * True when float is zero, independent of the flag set through setInCriticalPath.
     */
    public boolean isCritical(){

        if (getFloat()==0) return true;
        else return false;

    }

    public void setInCriticalPath(boolean b){
        incp = b;
    }

    public boolean inCriticalPath(){
        return incp;
    }

    public void setVisited(boolean v){
        visited = v;
    }
    public boolean wasVisited(){
        return visited;
    }
}
