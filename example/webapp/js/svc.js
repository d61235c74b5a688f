function svcBundle() { return "jawr js"; }
