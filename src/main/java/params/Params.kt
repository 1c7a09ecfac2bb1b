/*
 * Declares Params, an empty class with no members.
 */
package params

class Params
