/*
 * Converts a comma-separated course list into a file with a [tasks] section and an [events]
 * section. Each task line registers the task, and each prerequisite named on it raises that
 * prerequisite's count and rewrites the end of the prerequisite's own entries, so the order of
 * input lines matters. Both sections are printed from two hashtables keyed by task name, once the
 * whole input has been read.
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
	
	public void convert(String inputFile, String outputFile) {
		BufferedReader br = null;
		PrintWriter pw = null;
		Hashtable<String, Duration> taskTable = new Hashtable<String, Duration>();
		Hashtable<String, Vector<Entry>> eventTable = new Hashtable<String, Vector<Entry>>();
		try {
			br = new BufferedReader(new FileReader(inputFile));
			pw = new PrintWriter(new FileWriter(outputFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			try {
				if (br != null) br.close();
			} catch (IOException e2) {}
			return;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String line = "";
		try {
			// starts at header
			line = br.readLine();
			// iterates through the task lines until the end marker
			while ((line = br.readLine()) != null && !line.equals("EndOfList")) {
				if (!line.startsWith("Year")) {
					String[] entry = line.split(",");
					taskTable.put(entry[0], new Duration());
					eventTable.put(entry[0], new Vector<Entry>());
					// iterates through each prerequisite field of the line
					for (int i = 3; i < entry.length; i += 1) {
						if (entry[i].equals("None") || entry[i].equals("Junior") || entry[i].equals("Senior")) {
							eventTable.get(entry[0]).add(new Entry("START", "END"));
							continue;
						}
						// The prerequisite must have appeared on an earlier line. For example,
						// after "A,x,y,None" then "B,x,y,A", A's count becomes 2, A's entry
						// becomes (START, A) and B gains (A, END).
						Vector<Entry> preReqs = eventTable.get(entry[i]);
						taskTable.get(entry[i]).increment();
						Enumeration<Entry> e2 = preReqs.elements();
						while (e2.hasMoreElements()) {
							Entry ent = e2.nextElement();
							ent.setEnd(entry[i]);
						}
						eventTable.get(entry[0]).add(new Entry(entry[i], "END"));
					}
				}
			}
			pw.println("[tasks]");
			// Hashtable enumeration order is unspecified, so output lines need not follow input
			// order.
			Enumeration<String> e1 = taskTable.keys();
			while(e1.hasMoreElements()) {
				String key = e1.nextElement();
				Duration dur = taskTable.get(key);
				pw.println(key + "," + dur.getDuration() + "," + key);
			}
			pw.println("[events]");
			Enumeration<String> e2 = eventTable.keys();
			while(e2.hasMoreElements()) {
				String key = e2.nextElement();
				Vector<Entry> entries = eventTable.get(key);
				Enumeration<Entry> e3 = entries.elements();
				while(e3.hasMoreElements()) {
					Entry ent = e3.nextElement();
					// Printed as end, start, task, so the example gives "A,START,A" and "END,A,B".
					pw.println(ent.getEnd() + "," + ent.getStart() + "," + key);
				}
			}		
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			pw.close();
			try {
				br.close();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Holds one event pair whose end stays "END" until the task is named as a prerequisite.
	 */
	class Entry {
		String start, end;
		public Entry(String start, String end) {
			this.start = start;
			this.end = end;
		}
		public void setStart(String start) {
			this.start = start;
		}
		public String getStart() {
			return start;
		}
		public void setEnd(String end) {
			this.end = end;
		}
		public String getEnd() {
			return end;
		}
	}
	
	/**
	 * Starts at 1 and gains one for each line listing its task as a prerequisite.
	 */
	class Duration {
		private int duration;
		public Duration() {
			duration = 1;
		}
		public void increment() {
			duration += 1;
		}
		public int getDuration() {
			return duration;
		}
	}
}
