/*
 * Wraps an OptionNames set that starts empty, so callers can chain additions on getOptionNames()
 * without a null check.
 */
package cn.galvitro.lib.http.entity;

public class GetOptionsParameters extends Parameters {

    private OptionNames optionNames;

    public GetOptionsParameters() {
        this.optionNames = new OptionNames();
    }

    public OptionNames getOptionNames() {
        return optionNames;
    }

    public void setOptionNames(OptionNames optionNames) {
        this.optionNames = optionNames;
    }
}
