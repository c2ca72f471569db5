/*
 * Lists value kinds; each constant's trailing comment is its ordinal.
 */
package neoe.textfrog.compile.toJava;

// rtt: runtime type 

public enum RTT {

	list, // 0
	map, // 1
	string, // 2
	i1, // 3
	i2, // 4
	i4, // 5
	i8, // 6
	f4, // 7
	f8, // 8
	jobj, // 9
}
