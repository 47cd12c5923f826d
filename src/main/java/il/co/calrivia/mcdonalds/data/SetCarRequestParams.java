/*
 * Bundles the details of one car (ID, title, number, color, notes) with a save flag, so that they
 * travel together as a single request parameter object. The fields are package-private, so code in
 * this package can read them directly as well as through the getters.
 */
package il.co.calrivia.mcdonalds.data;

public class SetCarRequestParams {
    boolean isSaveCar;
    String title;
    String color;
    String notes;
    String carNum;
    String carID;

    /**
     * The argument order differs from the field order: carID, title, carNum, color, notes, then
     * isSaveCar. Values are stored as given, nulls included, with no checks.
     */
    public SetCarRequestParams(String carID, String title, String carNum, String color, String notes, boolean isSaveCar) {
        this.carID = carID;
        this.title = title;
        this.carNum = carNum;
        this.color = color;
        this.notes = notes;
        this.isSaveCar = isSaveCar;
    }

    public String getCarID() {
        return carID;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isSaveCar() {
        return isSaveCar;
    }

    public void setSaveCar(boolean isSaveCar) {
        this.isSaveCar = isSaveCar;
    }
}
