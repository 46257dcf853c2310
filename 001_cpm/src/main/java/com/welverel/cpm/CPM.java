/*
 * Builds a project network of events joined by tasks, computes critical-path times over it, and
 * reports them. loadFile fills the event and task tables and links events through add. process
 * then runs a forward breadth-first pass from START that sets earliest starts, and a backward pass
 * from END that sets latest starts; the backward pass depends on END's earliest start from the
 * forward one. getCriticalPath reads the task floats these passes leave, so it must follow
 * process, and it marks the tasks it returns, which generateDot then draws in bold. The visitor
 * inner classes read startEvent and endEvent of the enclosing instance.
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
     * Events keyed by name; a later event with the same name replaces the earlier entry. report
     * and the traversals' reset loops walk it in the table's own unspecified order.
     */
    Hashtable eventList = new Hashtable();
    /**
     * Task definitions keyed by name, as read from the tasks section. The per-edge copies made in
     * loadFile are not stored here, so getTask returns the definition, not a linked task.
     */
    Hashtable taskList = new Hashtable();

    /**
     * Fixed source and sink of the network. loadFile resolves the names START and END to these
     * objects because the constructor registers them first.
     */
    private Event startEvent = new Event("START","");
    private Event endEvent = new Event("END","");
    /**
     * Zero-duration tasks named START and END. Because they are already in taskList, a
     * tasks-section line with either name keeps these and its own duration is ignored.
     */
    private Task startTask = new Task("START", "START",0);
    private Task endTask = new Task("END", "END",0);

    //direction flags
    private static int FORWARD = 0;
    /**
     * Direction selectors for bfs and bfs2: FORWARD follows next events, BACKWARD follows previous
     * events.
     */
    private static int BACKWARD = 1;


    public CPM(){
        eventList.put(startEvent.getName(),startEvent);
        eventList.put(endEvent.getName(),endEvent);

        taskList.put(startTask.getName(),startTask);
        taskList.put(endTask.getName(),endTask);

    }
    /**
     * Links one edge in both directions: pe gains t as output and ne as successor, ne gains t as
     * input and pe as predecessor, and t records both ends. Both events are (re)registered by
     * name, but t is not put into taskList. Calling it twice with the same arguments adds
     * duplicate entries to each vector.
     */
    public void add(Event pe, Event ne, Task t){

        eventList.put(pe.getName(),pe);
        eventList.put(ne.getName(),ne);

        pe.addOutputTask(t);
        ne.addInputTask(t);

        pe.addNextEvent(ne);
        ne.addPrevEvent(pe);

        t.setPrevEvent(pe);
        t.setNextEvent(ne);

    }
    /**
     * Attaches t as an output of pe without a target event: t's next event stays unset and no
     * successor link is made, so the traversals find no edge to follow here. Unlike the
     * three-argument form, t is recorded in taskList.
     */
    public void add(Event pe, Task t){

        eventList.put(pe.getName(),pe);
        taskList.put(t.getName(),t);

        pe.addOutputTask(t);

        t.setPrevEvent(pe);

    }

    /**
     * The order matters: the backward pass seeds END's latest start from the earliest start the
     * forward pass has just set.
     */
    public void process(){
        bfs(startEvent, new EarliestStartImp(), FORWARD);
        bfs(endEvent, new LatestStartImp(), BACKWARD);
    }

    /**
     * Returns the live table, so changes the caller makes affect this instance.
     */
    public Hashtable getEventList(){
        return eventList;
    }

    /**
     * Returns the first output task of pe whose target is ne, or null if there is none. With
     * parallel tasks between the same two events, only the first one added is found.
     */
    private Task getCommonTask(Event pe, Event ne){
        Task t;
        Enumeration enu = pe.getOutputTasks().elements();
        while(enu.hasMoreElements()){
            t = (Task) enu.nextElement();
            if (t.getNextEvent().equals(ne)) return t;
        }
        return null;
    }

    /**
     * Finds the path from START to END whose tasks have the smallest total float, using
     * queue-based relaxation in the style of Bellman-Ford with float as the edge weight. After
     * process, zero-float tasks cost nothing, so a zero-float chain wins. Each task on the path is
     * marked in critical path and returned in START-to-END order. If END is never reached, the
     * result is empty.
     */
    public Vector getCriticalPath(){
        Event u,v;
        int du, dv, wuv;
        Hashtable d = new Hashtable();
        Hashtable previous = new Hashtable();
        // Stands for an unreached event; any real path total must stay below it for relaxation to
        // work.
        int infinity = 10000000;
        Queue q = new Queue();
        Vector cpath = new Vector();
        Enumeration e, e2;

        e = eventList.elements();

        while(e.hasMoreElements()){
            Event ev = (Event) e.nextElement();
            d.put(ev.getName(), new Integer(infinity));
        }

        //pick start event as source node
        q.enque(startEvent);
        // Only START begins at zero, so every finite distance is a total of floats along some path
        // from it.
        d.put(startEvent.getName(),new Integer(0));

        // An event is re-queued each time its distance drops, so it may be processed several times
        // until no distance improves.
        while(!q.isEmpty()){
            u = (Event) q.dequeue();

            //for each of the events adjacent to u do the relaxation
            e2 = u.getNextEvents().elements();
            while(e2.hasMoreElements()){
                v = (Event) e2.nextElement();
                du = ((Integer)d.get(u.getName())).intValue();
                dv = ((Integer)d.get(v.getName())).intValue();
                // The weight is the float of the first task linking u to v.
                wuv = getCommonTask(u,v).getFloat();

                // Example: u at distance 0, the task u->v with float 2, and v still at 10000000
                // give 0+2 < 10000000, so v becomes 2 with u as its predecessor.
                if (du + wuv < dv){
                    d.put(v.getName(), new Integer(du + wuv));
                    previous.put(v.getName(), u);
                    q.enque(v);
                }
            }
        }

        // Walks predecessor links back from END and stops at the first event that has no recorded
        // predecessor.
        v = endEvent;
        while(previous.containsKey(v.getName())){
            u = (Event) previous.get(v.getName());
            Task t = getCommonTask(u,v);
            t.setInCriticalPath(true);
            // Inserting at index 0 reverses the backward walk, so the vector runs from START to
            // END.
            cpath.add(0,t);
            v = u;
        }




        return cpath;
    }

    /**
     * Reads a network description and returns true once the whole file has been read. Lines
     * starting with # are skipped, and so are blank lines inside sections. Lines after [tasks] are
     * name,duration,description; lines after [events] are eventName,sourceEventName,taskName, each
     * making an edge from source to event. The events section is read only after a tasks section.
     * A missing file or a read error prints a message and returns false.
     */
    public boolean loadFile(String fname){
        BufferedReader br = null;
 
        try {
            br = new BufferedReader(new FileReader(fname));
        } catch (FileNotFoundException ff) {
            System.out.println("File not found.");
            return false;
        }

        try {
            String line;
            String name, sourceEventName;
            Event pe, ne;
            Task t;
            int duration;
            String desc;
            
            while ((line = br.readLine()) != null) {

                //skip all comments
                if (line.startsWith("#")) continue;

                //if tasks section
                if (line.equals("[tasks]")){

                    line = br.readLine();
                    // Stops at the [events] header, or at end of file, in which case the events
                    // loop below reads nothing more.
                    while(line != null && !line.equals("[events]")){

                        if (line.startsWith("#") || line.trim().length() == 0){
                            line = br.readLine();
                            continue;
                        }
                        // Fields are split on every comma, so tokens[2] holds the description only
                        // up to any further comma. A line with fewer than three fields, or a
                        // non-numeric duration, throws an unchecked exception that is not caught
                        // here.
                        String tokens[] = line.split(",");
                        name = tokens[0];
                        duration = Integer.parseInt(tokens[1]);
                        desc = tokens[2];

                        // If the name is already defined, including START and END, the earlier
                        // definition is kept and this line has no effect.
                        t = (Task) taskList.get(name);
                        if (t==null){
                            taskList.put(name, (t=new Task(name, desc, duration)));
                        }

                        line = br.readLine();

                    }



                    line = br.readLine();
                    while(line != null){

                        if (line.startsWith("#") || line.trim().length() == 0){
                            line = br.readLine();
                            continue;
                        }
                        //read network details
                        String tokens[] = line.split(",");
                        name = tokens[0];
                        sourceEventName = tokens[1];
                        String taskName = tokens[2];
                        // Each edge gets its own copy of the task definition, so one definition
                        // can label several edges, each with its own events and times.
                        t = new Task( (Task) taskList.get(taskName) ); 
                        // Events are created on first mention by name and reused afterwards; a new
                        // event is registered by the add call below.
                        ne = (Event) eventList.get(name);
                        pe = (Event) eventList.get(sourceEventName);
                        if (ne == null) ne = new Event(name, "");
                        if (pe == null) pe = new Event(sourceEventName, "");

                        add(pe,ne,t);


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
            } catch (IOException e) {
            }
        }

        return true;
    }

    public void simpleVisit(){
        bfs2(startEvent, new SimpleVisitImp(), FORWARD);
    }


    public void generateDot(){
        System.out.println("digraph G {");
        bfs2(startEvent, new DotGeneratorImp(), FORWARD);
        System.out.println("}");
    }

    /**
     * Breadth-first walk used by process: calls the visitor on each dequeued event, following next
     * or previous events according to type. The mark is set when an event is queued and cleared
     * when it is dequeued. So an event reached again later through another edge is queued and
     * visited again, and each visit recomputes it from its neighbours' current values.
     */
    private void bfs(Event s, Visitor visitor, int type){
        Queue q = new Queue();
        Enumeration e = eventList.elements();
        Vector c;
        Enumeration en;

        //go over all the nodes and mark as unvisited
        while(e.hasMoreElements()){
            Event tmp = (Event) e.nextElement();
            tmp.setVisited(false);
        }

        q.enque(s);

        while( !q.isEmpty()){

            Event v = (Event) q.dequeue();
            v.setVisited(false);
            visitor.visit(v);
            
            c = null;
            if (type == FORWARD)
                c = v.getNextEvents();
            else if (type == BACKWARD)
                c = v.getPrevEvents();
            en = c.elements();
            while(en.hasMoreElements()){
                Event w = (Event) en.nextElement();
                if (!w.wasVisited()){
                    w.setVisited(true);
                    q.enque(w);
                }
            }
        }
        
    }

    /**
     * Walk used for output: the visitor runs at most once per event, because the mark is set on
     * the first visit and checked before visiting. An event may still sit in the queue several
     * times, since neighbours are queued whenever they are unvisited; the extra copies are
     * dequeued without a visit.
     */
    private void bfs2(Event s, Visitor visitor, int type){
        Queue q = new Queue();
        Enumeration e = eventList.elements();
        Vector c;
        Enumeration en;

        //go over all the nodes and mark as unvisited
        while(e.hasMoreElements()){
            Event tmp = (Event) e.nextElement();
            tmp.setVisited(false);
        }

        q.enque(s);

        while( !q.isEmpty()){

            Event v = (Event) q.dequeue();
            if (!v.wasVisited()){
                visitor.visit(v);
                v.setVisited(true);
            }
                
            
            c = null;
            if (type == FORWARD)
                c = v.getNextEvents();
            else if (type == BACKWARD)
                c = v.getPrevEvents();
            en = c.elements();
            while(en.hasMoreElements()){
                Event w = (Event) en.nextElement();
                if (!w.wasVisited()){
                    q.enque(w);
                }
            }
        }

    }

    /**
     * Prints the project finish time, then one row per event with earliest start, latest start and
     * slack, then one row per task via bfs2. The values are meaningful only after process has run.
     */
    public void report(){
        Enumeration e = eventList.elements();
        String spacer="\t";
        Event ev;

        // END's earliest start is the length of the longest path, the earliest time the project
        // can finish.
        System.out.println("Earliest Finish: " + endEvent.getEarliestStart());
        System.out.println("[By Events]");
        System.out.println("Event" + spacer + "ES" + spacer + "LS" + spacer + "Slack");

        while(e.hasMoreElements()){
            ev = (Event) e.nextElement();
            System.out.print(ev.getName());
            System.out.print(spacer + ev.getEarliestStart());
            System.out.print(spacer + ev.getLatestStart());
            System.out.println(spacer + ev.getSlack());


        }
        
        System.out.println("[By Tasks]");
        System.out.println("Task" + spacer + "Dur" + spacer + "ES" + spacer + "EF" + spacer + "LS" + spacer + "LF" + spacer + "Float");
        // SimpleVisitImp prints the rows under this header, grouped by the event each task leaves.
        bfs2(startEvent, new SimpleVisitImp(), FORWARD);
    }

    public Event getEvent(String name){
        return (Event) eventList.get(name);
    }

    public Task getTask(String name){
        return (Task) taskList.get(name);
    }

    public void setStartEvent(Event startEvent) {
        this.startEvent = startEvent;
    }

    public Event getStartEvent( ) {
        return startEvent;
    }

    public void setEndEvent(Event endEvent) {
        this.endEvent = endEvent;
    }

    public Event getEndEvent( ) {
        return endEvent;
    }

    public void addEvent(Event v){
        eventList.put(v.getName(),v);
    }

    /**
     * Array-backed FIFO whose head and tail only grow. Slots are never reused, so one Queue takes
     * at most max enqueues over its life, and callers check isEmpty before each dequeue.
     */
    class Queue{
        int max=100000;
        int head=0;
        int tail=0;
        Object[] data = new Object[max];

        public Queue(){
        }

        public void enque(Object o){
            data[tail++] = o;
        }

        public Object dequeue(){
            return data[head++];
        }

        public boolean isEmpty(){
            if (head==tail) return true;
            else return false;
        }

        public int size(){
            return tail-head;
        }

    }

    /**
     * Prints one row per task with duration, earliest and latest start and finish, float and
     * description.
     */
    class SimpleVisitImp implements Visitor{
        public void visit(Event v){
            
            Enumeration enu;
            // For END, the input tasks are listed instead of the output tasks.
            if (!v.getName().equals("END"))
                enu = v.getOutputTasks().elements();
            else
                enu = v.getInputTasks().elements();
            
            Task t;
            String spacer = "\t";
            while(enu.hasMoreElements()){
                t = (Task) enu.nextElement();
                System.out.print(t.getName());
                System.out.print(spacer + t.getDuration());
                System.out.print(spacer + t.getEarliestStart());
                System.out.print(spacer + t.getEarliestFinish());
                System.out.print(spacer + t.getLatestStart());
                System.out.print(spacer + t.getLatestFinish());
                System.out.print(spacer + t.getFloat());
                System.out.println(spacer+"["+t.getDescription()+"]");
            }
        }
    }

    /**
     * Prints one Graphviz DOT edge per output task of the visited event, from its name to the
     * task's next event, labelled with the task name and float. Edges marked by getCriticalPath
     * are drawn bold, so they show in bold only if getCriticalPath ran first.
     */
    class DotGeneratorImp implements Visitor{
        public void visit(Event v){
            if (!v.getName().equals("END")){

                Task t;
                Enumeration enu = v.getOutputTasks().elements();
                while(enu.hasMoreElements()){
                    t = (Task) enu.nextElement();
                    if (t.inCriticalPath())
                        System.out.println("\""+v+"\" -> " + "\""+t.getNextEvent().getName()+"\"" +" [label=\""+t.getName() +"(" + t.getFloat() + ")"+ "\",style=bold] ;");

                    else
                        System.out.println("\""+v+"\" -> " + "\""+t.getNextEvent().getName()+"\"" +" [label=\""+t.getName() +"(" + t.getFloat() + ")"+ "\"] ;");

                }
            }
        }
    }


    /**
     * Orders tasks by earliest finish (the previous event's earliest start plus duration),
     * smallest first.
     */
    class TaskComparatorImp implements Comparator{
        public int compare (Object o1, Object o2){
            Task c = (Task) o1;
            Task d = (Task) o2;
            int esc = c.getDuration() + c.getPrevEvent().getEarliestStart();
            int esd = d.getDuration() + d.getPrevEvent().getEarliestStart();
            if (esc < esd) return -1;
            if (esc > esd) return 1;

            return 0;
        }
    }

    /**
     * Orders events by latest start, smallest first.
     */
    class EventComparatorImp implements Comparator{
        public int compare (Object o1, Object o2){
            Event c = (Event) o1;
            Event d = (Event) o2;
            int esc = c.getLatestStart();
            int esd = d.getLatestStart();
            if (esc < esd) return -1;
            if (esc > esd) return 1;

            return 0;
        }
    }


    /**
     * Forward-pass visitor: sets an event's earliest start to the largest earliest finish among
     * its input tasks. Each input task's earliest start becomes its previous event's earliest
     * start. START keeps its initial 0.
     */
    class EarliestStartImp implements Visitor{
        public void visit(Event e){

            Task t;
            int es;

            //sort the inputvector based on earliest finish and get the longest task
            Collections.sort(e.getInputTasks(), new TaskComparatorImp());

            // Every event reached other than START came through an edge, so it has at least one
            // input task and count-1 is a valid index.
            if (e!=startEvent){
                int count = e.getInputTasks().size();
                // After the sort, the last task has the largest finish. Example: inputs A
                // (previous event at 2, duration 3) and B (previous at 0, duration 4) sort to
                // B(4), A(5), so this event's earliest start is 5.
                t = (Task) e.getInputTasks().elementAt(count-1);

                //compute for the earliest start
                es = t.getPrevEvent().getEarliestStart() + t.getDuration();
                e.setEarliestStart(es);

                //go over the tasks to propagate es time
                Enumeration en = e.getInputTasks().elements();
                while(en.hasMoreElements()){
                    t = (Task) en.nextElement();
                    t.setEarliestStart(t.getPrevEvent().getEarliestStart());
                }
            }
        }
    }


    /**
     * Backward-pass visitor: START gets latest start 0, END gets its own earliest start, and any
     * other event gets the smallest value of next event's latest start minus duration over its
     * output tasks. Each input task then gets this event's latest start minus its duration. The
     * sort reorders the event's shared nextEvents vector in place, which changes the order later
     * traversals follow.
     */
    class LatestStartImp implements Visitor{
        public void visit(Event e){

            Task t;
            int ls;

            //sort the next events based on latest start and take the earliest one
            Collections.sort(e.getNextEvents(), new EventComparatorImp());

            if (e==startEvent){
                e.setLatestStart(0);

            }else if (e==endEvent){
                e.setLatestStart(e.getEarliestStart());
            }else{
                //compute for the latest start
                ls = Integer.MAX_VALUE;
                Enumeration out = e.getOutputTasks().elements();
                while(out.hasMoreElements()){
                    t = (Task) out.nextElement();
                    // Example: output tasks X (duration 2, next event latest start 10) and Y
                    // (duration 5, next event latest start 12) give min(8, 7) = 7.
                    ls = Math.min(ls, t.getNextEvent().getLatestStart() - t.getDuration());
                }
                e.setLatestStart(ls);

                //compute for the event slack
                e.computeSlack();

            }

            //go over the tasks to propagate latest start time
            Enumeration en = e.getInputTasks().elements();
            while(en.hasMoreElements()){
                t = (Task) en.nextElement();
                // An input task's next event is this event, so a task lasting 3 that enters an
                // event with latest start 7 gets latest start 4.
                ls = t.getNextEvent().getLatestStart() - t.getDuration();
                t.setLatestStart(ls);
            }
            


        }
    }
}
