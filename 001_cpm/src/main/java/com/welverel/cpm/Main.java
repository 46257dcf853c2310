/*
 * Command-line entry: loads the file named in the arguments, runs both passes, optionally prints
 * the full report, and prints the critical path tasks joined by dashes.
 */
package com.welverel.cpm;

import java.util.Enumeration;

public class Main {
    public static void main (String[] args){
        String name = "jCPM";
        String ver = "1.0.0";
        String author = "Sample Author (author@mail.example)";
        boolean verbose = false;
        
        CPM cpm = new CPM();

        if (args.length<1){
            System.out.println(name + " " + ver);
            System.out.println(author + "\n");
            System.out.println("Usage: \n    >java -jar jcpm.jar [-v] <input filename>");
            return;
        }
        String fname= args[0];
        // -v must come first and be followed by exactly one file name; any other argument count
        // exits silently.
        if (args[0].equals("-v")){
            verbose = true;
            if (args.length!=2) return;
            fname = args[1]; //shift right if -v
        }
        if (cpm.loadFile(fname)){
            cpm.process();
            if (verbose) cpm.report();
            
            System.out.println("Tasks in Critical Path: ");
            Enumeration en = cpm.getCriticalPath().elements();
            while(en.hasMoreElements()){
                Task t = (Task) en.nextElement();
                // A dash follows every name but the last, e.g. A-C-E.
                if (en.hasMoreElements())
                    System.out.print(t.getName()+"-");
                else
                    System.out.print(t.getName());
            }
            System.out.println();
        }
    }
}
