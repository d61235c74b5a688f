/*
 * Shows the shop cart: view adds a "note" message with key cart.view and selects the screen home
 * with option cart.
 */
package example.shop.controller;

import it.misator.we.controller.AdvancedController;
import it.misator.we.util.error.ErrorMessagesList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Example controller of the "shop" site: /app/shop/cart/&lt;method&gt;.
 */
public class CartController extends AdvancedController {

	public void view(HttpServletRequest request, HttpServletResponse response, ErrorMessagesList errors) {
		addMessage("note", "cart.view", errors);
		setScreen("home", "cart");
	}
}
