/*
 * Analytics event of kind DEFAULT_OPTION carrying one key paired with the given opt value.
 */
package app.secure;

import kotlin.TuplesKt;

public final class DefaultOptionSet extends EventParams{
	
	public DefaultOptionSet (int opt) {
		super(AnalyticsEvent.Kind.DEFAULT_OPTION, 
				TuplesKt.to(StringDecoder.decodeTableKeyed("", '\u00dd', '\u00f7', '\000'), opt));
		
	}
	
}
