/*
 * Declares Session, an empty class with no members.
 */
package session

class Session
