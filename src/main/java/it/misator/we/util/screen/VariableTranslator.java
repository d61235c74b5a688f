/*
 * Replaces ${name} placeholders in a text line with values from a map, scanning character by
 * character. Any exception raised during the scan is rethrown as ExtractionException.
 */
package it.misator.we.util.screen;

import it.misator.we.util.exception.ExtractionException;

import java.util.Map;

public class VariableTranslator {

    @SuppressWarnings("unchecked")
    public static String getTranslation(String textRow, Map valuesMap) throws ExtractionException {

		StringBuffer translatedRow = new StringBuffer();
		
        try { 
          
    		char[] rowCharArray = textRow.toCharArray();
    		boolean openToken = false;
    		boolean recognizing = false;
    		char prevChar = ' ';
    		StringBuffer token = new StringBuffer();
            
    		for (int count = 0; count < rowCharArray.length; count++) {
        
    			char countChar = rowCharArray[count];
        
    			// On "{" after "$", removes the "$" already copied to the output and starts
    			// collecting a token. Setting recognizing keeps the brace itself out of the
    			// output.
    			if ((countChar == '{') & (prevChar == '$') & !openToken) {
    				openToken = true;
    				recognizing = true;
    				translatedRow.deleteCharAt(translatedRow.length()-1);
    			}
    			
    			// For example, "a${x}b" with x mapped to "1" yields "a1b". An unknown name or an
    			// empty "${}" is dropped entirely.
    			if ((countChar == '}') & openToken) {
    				openToken = false;
    				recognizing = true;
    			}
    				
    			if (openToken) {
            	
    				if (! recognizing) token.append(countChar);
    			
    			} else {
            	
    				if (! recognizing) {
    					translatedRow.append(countChar);
    				} else {
    					// fine del token: viene sostituito con il valore corrispondente
    					if (! token.toString().matches("")) {
    						// Map values must be Strings, since any other type fails this cast and
    						// surfaces as ExtractionException.
    						String stringToken = (String)valuesMap.get(token.toString());
    						if (stringToken != null) 
    							translatedRow.append(stringToken);
    						token = new StringBuffer();
    					}
    				}
    			}
    			recognizing = false;
    			prevChar = countChar;
    		}
        }
        catch (Exception e) {
            throw new ExtractionException(e.toString());
        }
        return translatedRow.toString();
    }
        
}
