package example.controller;

import example.bean.ContactBean;
import it.misator.we.controller.AdvancedController;
import it.misator.we.util.WebKeys;
import it.misator.we.util.error.ErrorMessagesList;
import it.misator.we.util.error.ZoneErrorMessageList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Example controller: /app/form/index shows the contact form, /app/form/send validates it.
 */
public class FormController extends AdvancedController {

	public void index(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
	}

	/** The failed fields go to the "validation" zone and the form shows again with them. */
	public void send(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		ZoneErrorMessageList failed = new ContactBean().validate(WebKeys.HTTP_REQUEST_RESOLVER, request, WebKeys.SELECTOR_NONE);
		getValidationErrors(errors).add(failed);
		if (failed.isEmpty()) {
			addSuccess(errors, "sent", "contact.sent", request.getParameter("name"));
		}
	}
}
