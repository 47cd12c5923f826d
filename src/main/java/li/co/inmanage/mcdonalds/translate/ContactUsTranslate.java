/*
 * Loads the contact form's eleven strings from a JSON object. The constructor replaces each
 * field's initial key with the value Translators.getTranslte returns for it, passing the key as
 * both the second and third argument. Each getter returns the stored value of the field with the
 * matching name. Nothing assigns the fields after construction, so the text stays fixed for the
 * life of the instance.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsTranslate {

    /**
     * Every field starts as the key it is later looked up by. Adding a string to the form means
     * adding a key here, a matching line in the constructor and a getter.
     */
    private String contact = "mobile_contact_contact",
            plsFillForm = "mobile_contact_pls_fill_form",
            fullName = "mobile_contact_full_name",
            phone = "mobile_contact_phone",
            pickBranch = "mobile_contact_pick_branch",
            topic = "mobile_contact_topic",
            subTopic = "mobile_contact_sub_topic",
            notes = "mobile_contact_notes",
            send = "mobile_contact_send",
            addFileTitle = "mobile_contact_add_file_title",
            btnAddFileTxt = "mobile_contact_add_file_btn_txt";

    /**
     * The calls are independent of each other. The first JSONException raised by any of them
     * propagates out, and no ContactUsTranslate is returned to the caller.
     */
    public ContactUsTranslate(JSONObject jsonObject) throws JSONException {
        contact= Translators.getTranslte(jsonObject, contact, contact);
        plsFillForm = Translators.getTranslte(jsonObject, plsFillForm, plsFillForm);
        fullName = Translators.getTranslte(jsonObject, fullName, fullName);
        phone = Translators.getTranslte(jsonObject, phone, phone);
        pickBranch = Translators.getTranslte(jsonObject, pickBranch, pickBranch);
        topic = Translators.getTranslte(jsonObject, topic, topic);
        subTopic = Translators.getTranslte(jsonObject, subTopic, subTopic);
        notes = Translators.getTranslte(jsonObject, notes, notes);
        send = Translators.getTranslte(jsonObject, send, send);
        addFileTitle = Translators.getTranslte(jsonObject, addFileTitle, addFileTitle);
        btnAddFileTxt = Translators.getTranslte(jsonObject, btnAddFileTxt, btnAddFileTxt);
    }

    public String getSubTopic() {
        return subTopic;
    }

    public String getContact() {
        return contact;
    }

    public String getPlsFillForm() {
        return plsFillForm;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPickBranch() {
        return pickBranch;
    }

    public String getTopic() {
        return topic;
    }

    public String getNotes() {
        return notes;
    }

    public String getSend() {
        return send;
    }

    public String getAddFileTitle() {
        return addFileTitle;
    }

    public String getBtnAddFileTxt() {
        return btnAddFileTxt;
    }
}
