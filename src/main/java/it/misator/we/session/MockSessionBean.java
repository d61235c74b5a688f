/*
 * Session bean that only adds two independent string properties, each with its own getter and
 * setter.
 */
package it.misator.we.session;

public class MockSessionBean extends SessionBean {
	
	private String prova;
	private String prova2;

	public void setProva(String prova) {
		this.prova = prova;
	}
	
	public String getProva() {
		return prova;
	}


	public void setProva2(String prova) {
		this.prova2 = prova;
	}

	public String getProva2() {
		return prova2;
	}

}
