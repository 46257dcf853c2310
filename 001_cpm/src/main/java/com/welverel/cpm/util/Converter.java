/*
 * Converts a comma-separated task list into a text file with a [tasks] section and an [events]
 * section. convert keeps a Duration per task name in one Hashtable and a Vector of Entry records
 * per task in another, and updates both as later lines name earlier tasks as predecessors. Once
 * input ends, both tables are written out in Hashtable enumeration order, not input order.
 */
package com.welverel.cpm.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Converter {
	/**
	 * Start and end names of one event line for a task; end may be rewritten later when that task
	 * is referenced.
	 */
	class Entry {
		String start;
		String end;

		public Entry(String start, String end) {
			this.start = start;
			this.end   = end;
		}

		public void setStart(String name) {
			start = name;
		}

		public String getStart() {
			return start;
		}

		public void setEnd(String name) {
			end = name;
		}

		public String getEnd() {
			return end;
		}
	}

	/**
	 * Counter that starts at 1 and grows by one each time its task is named as a predecessor.
	 */
	class Duration {
		private int duration;

		public Duration() {
			duration = 1;
		}

		public void increment() {
			duration++;
		}

		public int getDuration() {
			return duration;
		}
	}

	/**
	 * Reads until end of input or an EndOfList line; errors are printed rather than thrown.
	 */
	public void convert(String source,String dest) {
		BufferedReader in = null;
		PrintWriter out = null;
		// Lookup table used to store durations.
		Hashtable tasks = new Hashtable();
		// Second lookup table to store the task-events.
		Hashtable events = new Hashtable();
		// Try to open the input and output files.
		try {
			in = new BufferedReader(new FileReader(source));
			out = new PrintWriter(new FileWriter(dest));
		}
		catch(FileNotFoundException ff) {
			ff.printStackTrace();
			try {
				if(in != null) in.close();
			}
			catch(IOException e) {
			}
			return;
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}

		try {
			// Skip the first line of the input file.
			in.readLine();
			String line = "";
			// Convert the file
			while((line = in.readLine()) != null && !line.equals("EndOfList")) {
				if(line.startsWith("Year")) // We can skip this line.
					continue;
				// Split the Comma separated line.
				String[] tokens = line.split(",");
				// Restart the duration and the event vector.
				tasks.put(tokens[0],new Duration());
				events.put(tokens[0],new Vector<Entry>());
				// Columns from index 3 on name the predecessors of this task.
				for(int i=3;i<tokens.length;i++) {
					// These three words mark a task with no task predecessor, so it gets an event
					// starting at START.
					if(tokens[i].equals("None") || tokens[i].equals("Junior")
						 || tokens[i].equals("Senior")) {
						Vector v = (Vector)events.get(tokens[0]);
						Entry ent = new Entry("START","END");
						v.add(ent);
						continue;
					}
					// A predecessor must be a task from an earlier line; otherwise these lookups
					// return null.
					Vector v = (Vector)events.get(tokens[i]);
					Duration d = (Duration)tasks.get(tokens[i]);
					// Example: if B and C both list A, A's duration goes 1, then 2, then 3.
					d.increment();
					Enumeration entries = v.elements();
					while(entries.hasMoreElements()) {
						Entry ent = (Entry)entries.nextElement();
						// Every event already stored for the predecessor now ends at the
						// predecessor's own name, so A's START entry becomes end A.
						ent.setEnd(tokens[i]);
					}
					v = (Vector)events.get(tokens[0]);
					// The new event keeps END as its end unless this task is itself named as a
					// predecessor later.
					Entry ent = new Entry(tokens[i],"END");
					v.add(ent);
				}
			}
			out.println("[tasks]");
			Enumeration taskKeys = tasks.keys();
			while(taskKeys.hasMoreElements()) {
				String subject = (String)taskKeys.nextElement();
				Duration d = (Duration)tasks.get(subject);
				// Each task line repeats the name around its duration, e.g. A,2,A.
				out.println(subject+","+d.getDuration()+","+subject);
			}
			out.println("[events]");
			Enumeration eventKeys = events.keys();
			while(eventKeys.hasMoreElements()) {
				String key = (String)eventKeys.nextElement();
				Vector v = (Vector)events.get(key);
				Enumeration eventEntries = v.elements();
				while(eventEntries.hasMoreElements()) {
					Entry entry = (Entry)eventEntries.nextElement();
					// Written as end, start, task: e.g. A,START,A, or END,START,A for a task never
					// referenced.
					out.println(entry.getEnd()+","+entry.getStart()+","+key);
				}
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		finally {
			// Closing the writer flushes its buffered text to dest.
			out.close();
			try {
				in.close();
			}
			catch(IOException e) {
			}
		}
	}

}
