/*
 * Declares Options, an empty class with no members.
 */
package options

class Options
