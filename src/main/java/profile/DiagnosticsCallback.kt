/*
 * Receives diagnostics: a bare notice, or a result code with its data.
 */
package profile

interface DiagnosticsCallback {
    fun onDiagnosticReceived()

    fun onResultReceived(code: Int, data: Any?)
}
