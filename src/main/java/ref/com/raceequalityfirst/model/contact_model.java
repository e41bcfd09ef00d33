/*
 * Holds up to three name and contact string pairs, plus an access marker and a flag, as plain
 * mutable fields with a getter and setter for each.
 */
package ref.com.raceequalityfirst.model;

public class contact_model
{

    /**
     * Boxed Integer, so it stays null until set, unlike an int, which would default to zero.
     */
    Integer id;
    String name_1;
    String contact_1;
    String name_2;
    String contact_2;
    String name_3;
    String contact_3;
    /**
     * Kept as a String rather than a boolean; no method here parses or checks its value.
     */
    String isPhonebookAccess;
    String flag;

    /**
     * Leaves every field null, so a reader must handle missing pairs.
     */
    public contact_model() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName_1() {
        return name_1;
    }

    public void setName_1(String name_1) {
        this.name_1 = name_1;
    }

    public String getContact_1() {
        return contact_1;
    }

    public void setContact_1(String contact_1) {
        this.contact_1 = contact_1;
    }

    public String getName_2() {
        return name_2;
    }

    public void setName_2(String name_2) {
        this.name_2 = name_2;
    }

    public String getContact_2() {
        return contact_2;
    }

    public void setContact_2(String contact_2) {
        this.contact_2 = contact_2;
    }

    public String getName_3() {
        return name_3;
    }

    public void setName_3(String name_3) {
        this.name_3 = name_3;
    }

    public String getContact_3() {
        return contact_3;
    }

    public void setContact_3(String contact_3) {
        this.contact_3 = contact_3;
    }

    public String getIsPhonebookAccess() {
        return isPhonebookAccess;
    }

    public void setIsPhonebookAccess(String isPhonebookAccess) {
        this.isPhonebookAccess = isPhonebookAccess;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Arguments go in field order, each name directly before its contact; swapping two String
     * arguments still compiles but stores values in the wrong fields.
     */
    public contact_model(Integer id, String name_1, String contact_1, String name_2, String contact_2, String name_3, String contact_3, String isPhonebookAccess, String flag) {
        this.id = id;
        this.name_1 = name_1;
        this.contact_1 = contact_1;
        this.name_2 = name_2;
        this.contact_2 = contact_2;
        this.name_3 = name_3;
        this.contact_3 = contact_3;
        this.isPhonebookAccess = isPhonebookAccess;
        this.flag = flag;
    }
}
