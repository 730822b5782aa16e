/*
 * Stand-in for org.ksoap2.serialization.MarshalBase64 (ksoap2-android): the envelope stand-in always
 * writes byte[] values as base64 text (xsd:base64Binary), so registering adds nothing.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
	}
}
