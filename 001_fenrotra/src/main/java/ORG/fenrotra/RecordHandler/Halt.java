/*
 * Declares a checked throwable with no fields or methods of its own, so it carries nothing but its
 * type.
 */
package ORG.fenrotra.RecordHandler;

class	Halt
	extends	Throwable
{
}
