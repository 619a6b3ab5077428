/*
 * Checked exception that declares nothing beyond its serialization id.
 */
package de.evmeren.easytournamentmanager.exception;

public class InvalidTournamentStateException extends Exception {

	private static final long serialVersionUID = 7002756400451215236L;
	
	
	
	
}
