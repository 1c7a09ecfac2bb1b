/*
 * Orders session creation; SessionTest sees PENDING, then CREATING, then CREATED.
 */
package session

enum class SessionState { PENDING, CREATING, CREATED }
