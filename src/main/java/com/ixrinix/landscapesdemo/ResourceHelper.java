/*
 * Resolves a resource's id from its name, type and package via getIdentifier, which returns 0 if
 * nothing matches.
 */
package com.ixrinix.landscapesdemo;

import android.content.Context;

public class ResourceHelper {
	public static int getResourceId(Context ctx, String resourceType,
			String resourceName, String namespace) {
		return ctx.getResources().getIdentifier(resourceName,
				resourceType, namespace);
	}

}
