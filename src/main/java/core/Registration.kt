/*
 * Records the owner a Registry entry belongs to, kept in a public field.
 */
package core

class Registration(@JvmField val owner: Any?)
