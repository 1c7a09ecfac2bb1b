/*
 * Declares Storage, an empty class with no members.
 */
package storage

class Storage
