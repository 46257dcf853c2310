/*
 * Exercises the critical path calculator end to end: the command-line entry point is run with its
 * standard output captured into lines, networks are written to temporary files, and the CPM object
 * is also driven directly through its loading, building, processing and DOT-export methods. The
 * course-list Converter is checked by loading its output back into CPM. Lines whose order the code
 * does not fix are compared as sets.
 */
package com.welverel.cpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welverel.cpm.util.Converter;

/** One test set for both parts: each module compiles it against its own classes. */
public class CPMTest {
    // A-D (9) is longer than F-G (8); A's first output task B does not lead the tightest way.
    static final String NETWORK = "# comment\n[tasks]\nA,1,a\nB,1,b\nC,1,c\nD,8,d\nF,3,f\nG,5,g\n"
            + "[events]\ne1,START,A\ne2,e1,B\nEND,e2,C\nEND,e1,D\ne3,START,F\nEND,e3,G\n";

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so tests share no files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 to a new temporary file and returns its path, ready to pass to Main
     * or loadFile.
     */
    String file(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    /**
     * Lets lambdas throw checked exceptions, which Runnable does not allow.
     */
    interface Job {
        void run() throws Exception;
    }

    /**
     * Output is restored in finally even if the job throws. Empty output yields an empty list,
     * because splitting "" would give one blank line.
     */
    static List<String> out(Job job) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            job.run();
        } finally {
            System.setOut(old);
        }
        String s = buf.toString("UTF-8");
        return s.isEmpty() ? Arrays.<String>asList() : Arrays.asList(s.split("\r?\n"));
    }

    static List<String> main(final String... args) throws Exception {
        return out(() -> Main.main(args));
    }

    /**
     * Used where output order is not fixed.
     */
    static Set<String> set(String... lines) {
        return new HashSet<String>(Arrays.asList(lines));
    }

    /**
     * The enumeration is raw, so each element is cast to Task; names are joined with "-".
     */
    static String path(CPM cpm) {
        StringBuilder s = new StringBuilder();
        for (Enumeration e = cpm.getCriticalPath().elements(); e.hasMoreElements(); )
            s.append(s.length() > 0 ? "-" : "").append(((Task) e.nextElement()).getName());
        return s.toString();
    }

    /**
     * Processing follows loading, the same order networkBuiltInCode uses after adding tasks.
     */
    CPM load(String fname) {
        CPM cpm = new CPM();
        cpm.loadFile(fname);
        cpm.process();
        return cpm;
    }

    @Test
    public void noArgumentsPrintsNameVersionAndUsage() throws Exception {
        // Without arguments the name and version come first and usage last; "-v" with no file
        // prints nothing.
        List<String> lines = main();
        assertEquals("jCPM 1.0.0", lines.get(0));
        assertEquals("    >java -jar jcpm.jar [-v] <input filename>", lines.get(lines.size() - 1));
        assertEquals(Arrays.asList(), main("-v"));
    }

    @Test
    public void fileArgumentPrintsCriticalPath() throws Exception {
        // A+D = 1+8 = 9 beats F+G = 3+5 = 8 and A+B+C = 3.
        assertEquals(Arrays.asList("Tasks in Critical Path: ", "A-D"), main(file(NETWORK)));
        // comments and blank lines inside the sections are skipped
        assertEquals(Arrays.asList("Tasks in Critical Path: ", "A-D"),
                main(file(NETWORK.replace("\nB,", "\n# b\n\nB,").replace("\nEND,e1", "\n# d\n\nEND,e1") + "\n")));
        // 20 diamonds in a row, 2^20 paths: an event is queued once at a time, not once per path
        StringBuilder tasks = new StringBuilder("[tasks]\n"), events = new StringBuilder("[events]\n");
        StringBuilder path = new StringBuilder();
        // In each diamond, P (1) then R (0) totals 1 while Q goes straight across in 2, so every Q
        // is critical and the finish is 40.
        for (int i = 0; i < 20; i++) {
            String from = i == 0 ? "START" : "c" + (i - 1), to = i == 19 ? "END" : "c" + i;
            tasks.append("P" + i + ",1,p\nQ" + i + ",2,q\nR" + i + ",0,r\n");
            events.append("a" + i + "," + from + ",P" + i + "\n" + to + "," + from + ",Q" + i + "\n" + to + ",a" + i + ",R" + i + "\n");
            path.append(i == 0 ? "Q" : "-Q").append(i);
        }
        assertEquals(Arrays.asList("Tasks in Critical Path: ", path.toString()), main(file(tasks + "" + events)));
    }

    @Test
    public void verboseReportTakesTightestOutputTaskForLatestStart() throws Exception {
        // Worked case: e1 feeds B (latest start 8-1 = 7) and D (9-8 = 1). Its latest start is the
        // smaller value, 1, which gives slack 0.
        List<String> lines = main("-v", file(NETWORK));
        assertEquals("Earliest Finish: 9", lines.get(0));
        // e2: ES 2, and its LS is C's latest finish 9 minus 1 = 8, so slack is 6. e3: LS 9-5 = 4
        // and ES 3.
        assertEquals(set("[By Events]", "Event\tES\tLS\tSlack", "e1\t1\t1\t0", "e2\t2\t8\t6", "e3\t3\t4\t1",
                "START\t0\t0\t0", "END\t9\t9\t0"), new HashSet<String>(lines.subList(1, 8)));
        assertEquals(set("[By Tasks]", "Task\tDur\tES\tEF\tLS\tLF\tFloat", "A\t1\t0\t1\t0\t1\t0\t[a]",
                "B\t1\t1\t2\t7\t8\t6\t[b]", "C\t1\t2\t3\t8\t9\t6\t[c]", "D\t8\t1\t9\t1\t9\t0\t[d]",
                "F\t3\t0\t3\t1\t4\t1\t[f]", "G\t5\t3\t8\t4\t9\t1\t[g]"),
                new HashSet<String>(lines.subList(8, lines.size() - 2)));
        assertEquals(Arrays.asList("Tasks in Critical Path: ", "A-D"), lines.subList(lines.size() - 2, lines.size()));
    }

    @Test
    public void missingFilePrintsFileNotFoundOnly() throws Exception {
        // A missing input prints only this message, with no report.
        assertEquals(Arrays.asList("File not found."), main(new File(tmp.getRoot(), "none.txt").getPath()));
    }

    @Test
    public void generateDotBoldsCriticalEdgesOnly() throws Exception {
        // Edge labels carry each task's float; only the zero-float A and D edges are bold.
        final CPM cpm = load(file(NETWORK));
        cpm.getCriticalPath();
        assertEquals(set("digraph G {", "\"START\" -> \"e1\" [label=\"A(0)\",style=bold] ;",
                "\"e1\" -> \"END\" [label=\"D(0)\",style=bold] ;", "\"e1\" -> \"e2\" [label=\"B(6)\"] ;",
                "\"e2\" -> \"END\" [label=\"C(6)\"] ;", "\"START\" -> \"e3\" [label=\"F(1)\"] ;",
                "\"e3\" -> \"END\" [label=\"G(1)\"] ;", "}"), new HashSet<String>(out(() -> cpm.generateDot())));
    }

    @Test
    public void networkBuiltInCode() {
        CPM cpm = new CPM();
        // The event is built in code and joined between the shared start and end events.
        Event m = new Event("m", "");
        cpm.add(cpm.getStartEvent(), m, new Task("X", "x", 2));
        cpm.add(m, cpm.getEndEvent(), new Task("Y", "y", 3));
        cpm.add(cpm.getStartEvent(), cpm.getEndEvent(), new Task("Z", "z", 4));
        cpm.process();
        // X+Y = 5 beats Z = 4, so the end's earliest start is 5.
        assertEquals("X-Y", path(cpm));
        assertEquals(5, cpm.getEndEvent().getEarliestStart());
    }

    @Test
    public void converterWritesNetworkThatLoads() throws Exception {
        String dest = new File(tmp.getRoot(), "courses.txt").getPath();
        // The first line and the "Year" lines are not turned into tasks, and nothing after
        // EndOfList appears. The None and Junior prerequisites both lead from START; CS3's two
        // prerequisites give two events into END.
        new Converter().convert(file("Course,Title,Credits,Prerequisite\nYear 1\nCS1,Intro,3,None\n"
                + "MA1,Calculus,3,Junior\nYear 2\nCS2,Data,3,CS1\nCS3,Algorithms,3,CS2,MA1\nEndOfList\nXX,After,3,None\n"), dest);
        assertEquals(set("[tasks]", "CS1,2,CS1", "MA1,2,MA1", "CS2,2,CS2", "CS3,1,CS3", "[events]",
                "CS1,START,CS1", "MA1,START,MA1", "CS2,CS1,CS2", "END,CS2,CS3", "END,MA1,CS3"),
                new HashSet<String>(Files.readAllLines(new File(dest).toPath())));
        CPM cpm = load(dest);
        // CS1+CS2+CS3 = 2+2+1 = 5 beats MA1+CS3 = 3.
        assertEquals("CS1-CS2-CS3", path(cpm));
        assertEquals(5, cpm.getEndEvent().getEarliestStart());

        File none = new File(tmp.getRoot(), "none.csv");
        // A missing source leaves no destination file behind.
        new Converter().convert(new File(tmp.getRoot(), "missing.csv").getPath(), none.getPath());
        assertFalse(none.exists());
    }
}
