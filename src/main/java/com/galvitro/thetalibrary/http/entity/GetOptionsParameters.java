/*
 * Parameters holding an OptionNames object, created empty by the constructor so callers can add
 * names without a null check.
 */
package com.galvitro.thetalibrary.http.entity;

public class GetOptionsParameters extends Parameters {

    private OptionNames optionNames;

    public GetOptionsParameters(){
        optionNames = new OptionNames();
    }

    public OptionNames getOptionNames() {
        return optionNames;
    }

    public void setOptionNames(OptionNames optionNames) {
        this.optionNames = optionNames;
    }
}
