/*
 * Looks up resource ids by name and type in the application's own package; the anim, drawable and
 * layout getters throw NotFoundException when the id is 0, while getIdId logs lookup exceptions
 * and returns 0.
 */
package org.ox.http.util;

import android.content.Context;
import android.content.res.Resources;

import org.ox.log.OxLogger;

import java.lang.ref.WeakReference;

public class ResourceUtil {
	private Context context;
	
	
	public ResourceUtil(Context context) {
		// The weak reference is dereferenced at once, so the field keeps a strong reference to the
		// application context.
		this.context = new WeakReference<Context>(context.getApplicationContext()).get();
		
	}
	
	
	public int getAnimId(String name) {
		int id = getIdentifier(name, "anim");
		if (id == 0) {
			throw new Resources.NotFoundException("No find anim resources:" + name);
		}
		return id;
	}
	public int getIdentifier(String name, String defType) {
		// getIdentifier returns 0 when no resource matches.
		return context.getResources().getIdentifier(
				name, defType, context.getPackageName());

	}
	public int getDrawableId(String name) {
		int id = getIdentifier(name, "drawable");
		if (id == 0) {
			throw new Resources.NotFoundException("No find drawable resources:" + name);
		}
		return id;
	}
	public int getIdId(String name){
		int id = 0;
		try {
			id = getIdentifier(name, "id");
		} catch (Exception e) {
			OxLogger.logErrorMessage("OxResourceUtil", name + "not found in Resource");
		}
		return id;
	}
	public int getLayoutId(String name){
		int id =getIdentifier(name, "layout");
		if(id ==0){
			throw new Resources.NotFoundException(name);
		}
		return id;
	}
	
}
