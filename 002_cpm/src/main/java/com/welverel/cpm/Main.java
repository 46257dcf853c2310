/*
 * Command-line entry: loads the named file, runs the analysis, optionally prints the full report,
 * then prints the critical path task names.
 */
package com.welverel.cpm;

import java.util.Enumeration;

public class Main {

	public static void main(String[] args) {
		
		String appName = "jCPM";
		String appVersion = "1.0.0";
		String author = "Alex Sample (alex.sample@mail.example)";
		
		boolean verbose = false;
		CPM g = new CPM(); 
		
		if (args.length < 1){
			
			System.out.println(appName + " " + appVersion);
			System.out.println(author + "\n");
			System.out.println("Usage: \n" + "    >java -jar jcpm.jar [-v] <input filename>");
			return;
		}
		
		String filename = args[0];
		// With -v exactly two arguments are needed; otherwise it returns without any output.
		if (args[0].equals("-v")){
			verbose = true;
			
			if (args.length != 2)
				return;
			
			filename = args[1];
		}
		
		if (g.loadFile(filename) == true){
			g.process();
			if (verbose)
				g.report();
			System.out.println("Tasks in Critical Path: ");
			
			Enumeration e = g.getCriticalPath().elements();
			while (e.hasMoreElements()) {
				Task t = (Task) e.nextElement();
				// Joins the names with hyphens, e.g. A-C-F, with no trailing hyphen.
				if (e.hasMoreElements())
					System.out.print(t.getName() + "-");
				else
					System.out.print(t.getName());
			}
			
			System.out.println();
		}
		
	}

}
