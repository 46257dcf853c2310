/*
 * Declares a single callback, visit, that receives one Event for each call.
 */
package com.welverel.cpm;

public interface Visitor {
	abstract public void visit(Event v);
}
