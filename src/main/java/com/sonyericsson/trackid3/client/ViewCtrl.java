/*
 * Contract letting the application drive a view controller's lifecycle and hand it the model and
 * the owning application.
 */
package com.sonyericsson.trackid3.client;

import com.sonyericsson.trackid3.client.model.Model;

public interface ViewCtrl {

	void startApp();

	void destroy();

	void setModel(Model model);

	void setApplication(AbstractApplication application);

	void minimize();

}
