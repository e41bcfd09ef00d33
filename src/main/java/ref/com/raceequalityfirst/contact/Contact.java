package ref.com.raceequalityfirst.contact;

/**
 * One contact picked from the phonebook: a name and a phone number.
 */
public class Contact {
    private final String name;
    private final String phone;

    public Contact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
