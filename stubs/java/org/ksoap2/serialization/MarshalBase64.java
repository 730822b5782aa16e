/*
 * Stand-in for org.ksoap2.serialization.MarshalBase64 (ksoap2-android): byte[] values go out as
 * base64 text (xsd:base64Binary) once registered on the envelope.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
