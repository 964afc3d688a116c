/*
 * Callback contract through which an implementer receives a posted SceneObject.
 */
package com.drabeza.nowplaying;

import com.drabeza.SceneObject;

public interface FragmentListner {
	public void postSceneObject(SceneObject sceneObject);
}
