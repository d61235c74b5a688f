<p class="errore">errore</p>
