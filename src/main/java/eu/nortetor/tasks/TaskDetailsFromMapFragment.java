package eu.nortetor.tasks;

public class TaskDetailsFromMapFragment extends TaskDetailsFragment {
}
