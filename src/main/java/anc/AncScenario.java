package anc;

/** One noise-cancelling scenario of the earbuds' ANC group: its id, its index in the group, its name. */
public class AncScenario {
    public int id;
    public int index;
    public String name;

    public AncScenario(int id, int index, String name) {
        this.id = id;
        this.index = index;
        this.name = name;
    }
}
