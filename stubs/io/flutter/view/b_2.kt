// Stand-in for the UI engine's accessibility handler, which is not here: it holds the bridge in a.
package io.flutter.view

class b_2(@JvmField val a: Any?)
