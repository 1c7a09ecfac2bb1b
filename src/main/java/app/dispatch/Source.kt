/*
 * Declares Source, an interface with no members.
 */
package app.dispatch

interface Source
