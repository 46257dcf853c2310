/*
 * Builds a project graph of Event nodes joined by Task edges, loads it from a text file and runs
 * critical path analysis over it. process must follow loading: a forward breadth-first pass sets
 * earliest starts, then a backward pass from the end event sets latest starts. getCriticalPath
 * then finds the lowest-float route from start to end and flags its tasks, which generateDot draws
 * in bold. All traversals share each Event's visited flag and clear it before they start.
 */
package com.welverel.cpm;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CPM {
	
	/**
	 * Events keyed by name; a later event with the same name replaces the earlier one.
	 */
	Hashtable eventList = new Hashtable();
	/**
	 * Task templates from the tasks section of the file; edges use copies of them that are not
	 * stored here.
	 */
	Hashtable taskList = new Hashtable();
	
	/**
	 * The file reaches these two events through the names START and END in eventList.
	 */
	private Event start = new Event("START","");
	private Event end = new Event("END","");
	
	private Task initTask = new Task("START", "START", 0);
	private Task finalTask = new Task("END", "END", 0);
	
	private static int FORWARD = 0;
	private static int BACKWARD = 1;
	
	
	public CPM(){
		eventList.put(start.getName(),start);
		eventList.put(end.getName(),end);
		taskList.put(initTask.getName(), initTask);
		taskList.put(finalTask.getName(), finalTask);
	}

	/**
	 * Links task as an edge from v1 to v2 on both events and on the task itself; the task is not
	 * added to taskList.
	 */
	public void add(Event v1, Event v2, Task task){
		eventList.put(v1.getName(), v1);
		eventList.put(v2.getName(), v2);
		
		v1.addOutputTask(task);
		v2.addInputTask(task);
		v1.addNextEvent(v2);
		v2.addPrevEvent(v1);
		task.setPrevEvent(v1);
		task.setNextEvent(v2);
	}

	public void add(Event v1, Task task){
		eventList.put(v1.getName(), v1);
		taskList.put(task.getName(), task);
		v1.addOutputTask(task);
		task.setPrevEvent(v1);
	}
	
	/**
	 * The backward pass reads the end event's earliest start, so the forward pass must run first.
	 */
	public void process(){
		//perform forward bfs - compute earliest start
		bfs(start, new EarliestStartImp(), FORWARD);
		//perform backward bfs - compute latest start
		bfs(end, new LatestStartImp(), BACKWARD);
	}

	public Hashtable getEventList() {
		return eventList;
	}

	/**
	 * Returns the first output task of from that leads to to, or null if there is none; among
	 * parallel tasks between the same two events, the earliest added wins.
	 */
	private Task getCommonTask(Event from, Event to) {
		
		Enumeration e = from.getOutputTasks().elements();
		while (e.hasMoreElements()) {
			Task  task = (Task) e.nextElement();
			if (task.getNextEvent().equals(to))
				return task;
		}
		return null;
	}
	
	/**
	 * Shortest path from start that uses each task's float as the edge weight, requeuing an event
	 * whenever its distance drops and recording its best predecessor in path. Example: if END can
	 * be reached through A with float 0 or through B with float 3, it keeps distance 0 via A.
	 */
	public Vector getCriticalPath(){
		Hashtable dist = new Hashtable();
		Hashtable path = new Hashtable();
		
		int INFINITY = 10000000;
		Queue bfsQ = new Queue();
		Vector cpath = new Vector();
		
		//initialize cost (distances)
		Enumeration events = eventList.elements();
		while (events.hasMoreElements()) {
			Event e = (Event) events.nextElement();
			dist.put(e.getName(), new Integer(INFINITY));
		}
		
		bfsQ.enque(start);
		dist.put(start.getName(),new Integer(0));
		while (!bfsQ.isEmpty()){
			Event from = (Event) bfsQ.dequeue();
			Enumeration toEvents = from.getNextEvents().elements();
			while (toEvents.hasMoreElements()) {
				Event to = (Event) toEvents.nextElement();
				int fromDist = ((Integer)dist.get(from.getName())).intValue();
				int oldDist = ((Integer)dist.get(to.getName())).intValue();
				Task commTask = getCommonTask(from,to);
				int taskFloat = commTask.getFloat();
				if (fromDist + taskFloat < oldDist){
					dist.put(to.getName(), new Integer(fromDist + taskFloat));
					path.put(to.getName(), from);
					bfsQ.enque(to);
				}
			}
		}
		
		//backtrack from end going upward by looking through the path
		Event temp = end;
		// Only events reached from start have a predecessor, so the walk stops at start; an
		// unreached END gives an empty path.
		while(path.containsKey(temp.getName())){
			Event p = (Event) path.get(temp.getName());
			Task task = getCommonTask(p,temp);
			task.setInCriticalPath(true);
			// Inserting at the front turns the end-to-start walk into start-to-end order.
			cpath.add(0,task);
			temp = p;
		}
		
		return cpath;
	}
	
	/**
	 * Lines starting with # are skipped; [tasks] holds name,duration,description lines, and the
	 * [events] section after it holds first,second,task lines up to the end of the file. Returns
	 * false for a missing file or a read error; a bad number or a short line throws instead.
	 */
	public boolean loadFile(String filename){
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new FileReader(filename));
		} catch (FileNotFoundException e) {
			System.out.println("File not found.");
			return false;
		}
		
		try {
			String line;
			while ((line = br.readLine()) != null){
				if (line.startsWith("#"))
					continue;
				
				if (line.equals("[tasks]")){
					line = br.readLine();
					while(line != null && !line.equals("[events]")){
						if (line.startsWith("#") || line.trim().length() == 0){
							line = br.readLine();
							continue;
						}
						String[] task = line.split(",");
						String name = task[0];
						int duration = Integer.parseInt(task[1]);
						String desc = task[2];
						// An existing name keeps its first definition, so START and END, preloaded
						// by the constructor, cannot be redefined.
						Task t = (Task) taskList.get(name);
						if (t == null){
							t = new Task(name, desc, duration);
							taskList.put(name, t);
						}
						line = br.readLine();						
					}
					
					line = br.readLine();
					while(line != null){
						if (line.startsWith("#") || line.trim().length() == 0){
							line = br.readLine();
							continue;
						}
						String[] events = line.split(",");
						String v1 = events[0];
						String v2 = events[1];
						String tname = events[2];
						
						// A fresh copy per edge keeps timing values separate; the task name must
						// already be declared in the tasks section.
						Task t = new Task((Task) taskList.get(tname));
						Event vertex1 = (Event) eventList.get(v1);
						Event vertex2 = (Event) eventList.get(v2);
						
						if (vertex1 == null)
							vertex1 = new Event(v1,"");
						
						if (vertex2 == null)
							vertex2 = new Event(v2,"");
						// The second field becomes the source: the line B,A,t1 makes t1 run from A
						// to B.
						add(vertex2, vertex1, t);
						line = br.readLine();
					}
					
				}
			}
		} catch (IOException e) {
			System.out.println("Error reading file.");
			return false;
		} finally {
			try {
				br.close();
			} catch (IOException e) {}
		}
		return true;		
	}
	
	public void simpleVisit(){
		bfs2(start, new SimpleVisitImp(), FORWARD);
	}
	
	public void generateDot(){
		System.out.println("digraph G {");
		bfs2(start, new DotGeneratorImp(), FORWARD);
		System.out.println("}");
	}
	
	
	/**
	 * Calls t.visit on each dequeued event. Marking on enqueue stops an event from being queued
	 * twice at once, but the current event's mark is then cleared, so a later predecessor can
	 * queue it again and the visitor recomputes it from newer neighbor values.
	 */
	private void bfs(Event v, Visitor t, int direction){
		Queue q = new Queue();
		Vector neighbors;
		
		
		Enumeration events = eventList.elements();
		while (events.hasMoreElements()) {
			Event event = (Event) events.nextElement();
			event.setVisited(false);
		}
		
		q.enque(v);
		while(!q.isEmpty()){
			Event current = (Event) q.dequeue();
			current.setVisited(false);
			t.visit(current);
			
			if (direction == FORWARD)
				neighbors = current.getNextEvents();
			else if (direction == BACKWARD)
				neighbors = current.getPrevEvents();
			else
				neighbors = null;
			
			Enumeration ofNeighbors = neighbors.elements();
			while(ofNeighbors.hasMoreElements()){
				Event next = (Event) ofNeighbors.nextElement();
				if (!next.wasVisited()){
					next.setVisited(true);
					q.enque(next);
				}
			}
			
		}
	}
	
	/**
	 * Visits each reachable event once, marking it when visited; an unvisited event may be queued
	 * several times and each copy expands its neighbors, but only the first copy is visited.
	 */
	private void bfs2(Event v, Visitor t, int direction){
		Queue q = new Queue();
		Vector neighbors;
		
		Enumeration events = eventList.elements();
		while (events.hasMoreElements()) {
			Event event = (Event) events.nextElement();
			event.setVisited(false);
		}
		
		q.enque(v);
		while(!q.isEmpty()){
			Event current = (Event) q.dequeue();
			
			if (!current.wasVisited()){
				t.visit(current);
				current.setVisited(true);
			}
			
			if (direction == FORWARD)
				neighbors = current.getNextEvents();
			else if (direction == BACKWARD)
				neighbors = current.getPrevEvents();
			else
				neighbors = null;
			
			Enumeration ofNeighbors = neighbors.elements();
			while(ofNeighbors.hasMoreElements()){
				Event next = (Event) ofNeighbors.nextElement();
				if (!next.wasVisited()){
					q.enque(next);
				}
			}
			
		}
	}
		
	
	/**
	 * Shows the results of the last process call: event rows in hashtable order, then task rows in
	 * breadth-first order from start.
	 */
	public void report(){
		Enumeration events = eventList.elements();
		
		//print object summary
		System.out.println("Earliest Finish: " + end.getEarliestStart());
		
		System.out.println("[By Events]");
		System.out.println("Event\tES\tLS\tSlack");
		while (events.hasMoreElements()) {
			Event event = (Event) events.nextElement();
			System.out.print(event.getName());
			System.out.print("\t" + event.getEarliestStart());
			System.out.print("\t" + event.getLatestStart());
			System.out.println("\t" + event.getSlack());
		}
		
		System.out.println("[By Tasks]");
		System.out.println("Task\tDur\tES\tEF\tLS\tLF\tFloat");
		bfs2(start,new SimpleVisitImp(),FORWARD);
						
	}
	
	
	public Event getEvent(String name){
		return (Event) eventList.get(name);
	}

	public Task getTask(String name){
		return (Task) taskList.get(name);
	}

	public void setStartEvent(Event start) {
		this.start = start;
	}

	public Event getStartEvent() {
		return start;
	}

	public void setEndEvent(Event end) {
		this.end = end;
	}

	public Event getEndEvent() {
		return end;
	}

	public void addEvent(Event event) {
		eventList.put(event.getName(), event);		
	}
	
	/**
	 * Backward-pass visitor: an event's latest start is the minimum over its output tasks of the
	 * target's latest start minus the duration, e.g. durations 4 and 1 into targets at 10 and 8
	 * give min(6, 7) = 6. END takes its own earliest start, which gives it zero slack.
	 */
	class LatestStartImp implements Visitor {
		
		public LatestStartImp(){}
		
		public void visit(Event event) {
			//sort next events
			Collections.sort(event.getNextEvents(),new EventComparatorImp());
			if (event == start)
				event.setLatestStart(0);
			else if (event == end){
				int lf = event.getEarliestStart();
				event.setLatestStart(lf);
			} else {
				//the tightest of the output tasks
				int earliest = Integer.MAX_VALUE;
				Enumeration outs = event.getOutputTasks().elements();
				while (outs.hasMoreElements()) {
					Task out = (Task) outs.nextElement();
					earliest = Math.min(earliest, out.getNextEvent().getLatestStart() - out.getDuration());
				}
				event.setLatestStart(earliest);
				event.computeSlack();
			}
			
			//compute latest start of the input tasks
			Enumeration tasks = event.getInputTasks().elements();
			while (tasks.hasMoreElements()) {
				Task task = (Task) tasks.nextElement();
				int lstart = task.getNextEvent().getLatestStart() - task.getDuration(); 
				task.setLatestStart(lstart);
			}
		}
		
	}
	
	/**
	 * Forward-pass visitor: after sorting, the last input task has the latest finish, which
	 * becomes the event's earliest start, e.g. inputs finishing at 2+3 and 0+4 give 5. Every event
	 * except start needs at least one input task here.
	 */
	class EarliestStartImp implements Visitor {
		
		public EarliestStartImp(){}
		
		public void visit(Event event) {
			//sort input tasks so the last one finishes latest
			Collections.sort(event.getInputTasks(),new TaskComparatorImp());
			if (event == start) {
				//do nothing start event
			} else {
				int numInputs = event.getInputTasks().size();
				Task last = (Task) event.getInputTasks().elementAt(numInputs - 1);
				int es = last.getPrevEvent().getEarliestStart() + last.getDuration();
				event.setEarliestStart(es);
				
				Enumeration enumInputs = event.getInputTasks().elements();
				while (enumInputs.hasMoreElements()) {
					Task t = (Task) enumInputs.nextElement();
					int tes = t.getPrevEvent().getEarliestStart(); 
					t.setEarliestStart(tes);
				}
			}
		}
		
	}
	
	class EventComparatorImp implements Comparator {
		
		public int compare(Object arg0, Object arg1) {
			Event o1, o2;
			o1 = (Event) arg0;
			o2 = (Event) arg1;
			int ls1 = o1.getLatestStart();
			int ls2 = o2.getLatestStart();
			if (ls1 < ls2)
				return -1;
			else if (ls1 > ls2)
				return +1;
			else
				return 0;	
		}
	}

	/**
	 * Ascending earliest finish, taken as the source event's earliest start plus the duration.
	 */
	class TaskComparatorImp implements Comparator {
		
		public int compare(Object arg0, Object arg1) {
			Task t1, t2;
			t1 = (Task) arg0;
			t2 = (Task) arg1;
			int sum1 = t1.getDuration() + t1.getPrevEvent().getEarliestStart();
			int sum2 = t2.getDuration() + t2.getPrevEvent().getEarliestStart();
			
			if (sum1 < sum2)
				return -1;
			else if (sum1 > sum2)
				return +1;
			else
				return 0;	
		}
	}
	
	/**
	 * Prints one Graphviz edge per output task labelled name(float), bold when getCriticalPath has
	 * flagged the task.
	 */
	class DotGeneratorImp implements Visitor {
		
		public void visit(Event event) {
			if (event.getName().equals("END"))
				return;
			Enumeration e = event.getOutputTasks().elements();
			while (e.hasMoreElements()) {
				Task  task = (Task) e.nextElement();
				if (task.inCriticalPath()){
					System.out.println(new StringBuilder("\"")
					.append(event).append("\" -> ")
					.append("\"").append(task.getNextEvent().getName()).append("\" ")
					.append("[label=\"").append(task.getName())
					.append("(").append(task.getFloat()).append(")")
					.append("\",style=bold] ;").toString());
				} else {
					System.out.println(new StringBuilder("\"")
					.append(event).append("\" -> ")
					.append("\"").append(task.getNextEvent().getName()).append("\" ")
					.append("[label=\"").append(task.getName())
					.append("(").append(task.getFloat()).append(")")
					.append("\"] ;").toString());
				}
			}
		}
		
	}
	
	
	/**
	 * One tab-separated row per task under report's header; at END it lists the incoming tasks
	 * instead.
	 */
	class SimpleVisitImp implements Visitor {
		
		public void visit(Event event) {
			Enumeration e;
			Vector v;
			if (event.getName().equals("END"))
				v = event.getInputTasks();
			else
				v = event.getOutputTasks();
			
			e = v.elements();
			
			while (e.hasMoreElements()) {
				Task  task = (Task) e.nextElement();
				System.out.print(task.getName());
				System.out.print("\t" + task.getDuration());
				System.out.print("\t" + task.getEarliestStart());
				System.out.print("\t" + task.getEarliestFinish());
				System.out.print("\t" + task.getLatestStart());
				System.out.print("\t" + task.getLatestFinish());
				System.out.print("\t" + task.getFloat());
				System.out.println("\t[" + task.getDescription() + "]");
			}
		}
	}
	
	/**
	 * Array FIFO that never reuses slots, so each instance accepts at most 100000 enqueues in
	 * total; beyond that the store throws. Each traversal creates its own queue.
	 */
	class Queue {
		
		int max = 100000;
		int head;
		int tail;
		Object[] data;
		
		public Queue() {
			head = tail = 0;
			data = new Object[max];
		}
		
		public void enque(Object obj) {
			data[tail++] = obj;
		}
		
		public Object dequeue() {
			return data[head++];
		}
		
		public boolean isEmpty() {
			if (head == tail)
				return true;
			else
				return false;
		}
		
		public int size() {
			return tail - head;
		}

	}
	
}
